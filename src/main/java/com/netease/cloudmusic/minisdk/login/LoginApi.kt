package com.netease.cloudmusic.minisdk.login

import com.netease.cloudmusic.minisdkbase.network.config.CMNetworkConfig
import com.netease.cloudmusic.minisdkbase.network.retrofit.ApiResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

/** A token the service issued; userId is null for the anonymous sign-in. */
data class TokenData(val accessToken: String?, val refreshToken: String?, val expiresIn: Long, val userId: String?)

/** The service's sign-in calls; they need no token of their own. */
internal interface LoginApi {

    @FormUrlEncoded
    @Headers("${CMNetworkConfig.HEADER_SKIP_TOKEN}: 1")
    @POST("api/auth/anonymous")
    suspend fun anonymous(@Field("platform") platform: Int, @Field("deviceId") deviceId: String): ApiResult<TokenData>

    @FormUrlEncoded
    @Headers("${CMNetworkConfig.HEADER_SKIP_TOKEN}: 1")
    @POST("api/auth/token/refresh")
    suspend fun refresh(@Field("refreshToken") refreshToken: String): ApiResult<TokenData>

    @FormUrlEncoded
    @Headers("${CMNetworkConfig.HEADER_SKIP_TOKEN}: 1")
    @POST("api/auth/code")
    suspend fun code(@Field("code") code: String): ApiResult<TokenData>
}
