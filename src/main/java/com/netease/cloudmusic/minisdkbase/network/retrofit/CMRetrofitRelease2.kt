/*
 * Supplies a Retrofit instance as a function value. Each call starts a new builder from the shared
 * OkHttp client's settings and pairs it with the configured base URL and a Gson converter.
 */
package com.netease.cloudmusic.minisdkbase.network.retrofit

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.netease.cloudmusic.minisdkbase.network.config.CMDomainConfig
import com.netease.cloudmusic.minisdkbase.network.config.CMNetworkConfig

/**
 * Builds the release Retrofit instance from the shared OkHttp client and the base URL.
 */
internal object CMRetrofitRelease2 : () -> Retrofit {
    override fun invoke(): Retrofit {
        val okHttpClientBuilder: OkHttpClient.Builder =
            CMNetworkConfig.getOkHttpClient().newBuilder()
        // A new Retrofit is built on every invoke, and the base URL is read at call time.
        return Retrofit.Builder().baseUrl(CMDomainConfig.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClientBuilder.build())
            .build()
    }
}
