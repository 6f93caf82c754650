package com.netease.cloudmusic.minisdk.login

import com.netease.cloudmusic.minisdkbase.network.retrofit.ApiResult
import com.netease.cloudmusic.minisdkbase.network.retrofit.CMRetrofitRelease2
import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR
import com.netease.cloudmusic.minisdkbase.network.retrofit.apiCall
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst
import com.netease.cloudmusic.minisdkbase.user.Session

object LoginManager {

    internal fun api(): LoginApi = CMRetrofitRelease2().create(LoginApi::class.java)

    /**
     * Signs this device in anonymously (device id from the stored DeviceInfo) and keeps the token.
     * Gives (true, null), or (false, the failure with the server's code and message).
     */
    suspend fun anonymousLoginJob(platform: Int = 1001): Pair<Boolean, ERROR?> {
        val deviceId = OAuthConst.getDeviceInfo()?.deviceId.orEmpty()
        val result = apiCall { api().anonymous(platform, deviceId) }
        if (keepToken(result)) return true to null
        return false to ERROR(result.exception, result.code, result.message ?: result.exception?.message, result.code)
    }

    /** Keeps the token of a successful answer; false when there is none. */
    internal fun keepToken(result: ApiResult<TokenData>): Boolean {
        val data = result.data
        if (!result.isSuccess() || data?.accessToken.isNullOrEmpty()) return false
        Session.save(data!!.userId, data.accessToken!!, data.refreshToken, data.expiresIn)
        return true
    }
}
