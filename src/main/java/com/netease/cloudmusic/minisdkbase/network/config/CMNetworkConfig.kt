package com.netease.cloudmusic.minisdkbase.network.config

import com.netease.cloudmusic.minisdk.AccessTokenRefreshHandler
import com.netease.cloudmusic.minisdk.NoAccessTokenHandler
import com.netease.cloudmusic.minisdkbase.user.Session
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * The shared OkHttp client of every API call. It signs each request with the session's access
 * token, getting one first through the two handlers when there is none or it has expired.
 */
object CMNetworkConfig {

    /** A request with this header (the sign-in calls) is sent without fetching a token first. */
    const val HEADER_SKIP_TOKEN = "CM-Skip-Token"

    var noAccessTokenHandler: NoAccessTokenHandler? = null
    var accessTokenRefreshHandler: AccessTokenRefreshHandler? = null

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(TokenInterceptor())
            .build()
    }

    fun getOkHttpClient(): OkHttpClient = client

    private class TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val builder = request.newBuilder()
            if (request.header(HEADER_SKIP_TOKEN) != null) {
                builder.removeHeader(HEADER_SKIP_TOKEN)
            } else {
                // Each acts only when needed: no token yet, or an expired one.
                noAccessTokenHandler?.handle()
                accessTokenRefreshHandler?.handle()
            }
            Session.getAccessToken()?.takeIf { it.isNotEmpty() }?.let {
                builder.header("Authorization", "Bearer $it")
            }
            return chain.proceed(builder.build())
        }
    }
}
