package com.netease.cloudmusic.minisdk.login

import com.netease.cloudmusic.minisdkbase.network.retrofit.apiCall
import com.netease.cloudmusic.minisdkbase.user.Session
import com.netease.cloudmusic.minisdkbase.utils.MiniSDKLogUtils

object TokenManager {

    /** The service's answer to a refresh token it does not know. */
    private const val CODE_NEED_LOGIN = 301

    /**
     * Exchanges the session's refresh token (the user's when logged in) for a new token. A user
     * whose refresh token the service rejects is logged out.
     */
    suspend fun refreshToken(): Boolean {
        val refreshToken = Session.getRefreshToken() ?: return false
        val result = apiCall { LoginManager.api().refresh(refreshToken) }
        if (LoginManager.keepToken(result)) return true
        MiniSDKLogUtils.e("TokenManager", "refresh failed: $result")
        if (result.code == CODE_NEED_LOGIN && Session.getUserId() != null) Session.clearUser()
        return false
    }
}
