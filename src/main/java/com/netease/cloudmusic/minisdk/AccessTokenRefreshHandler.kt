package com.netease.cloudmusic.minisdk

import com.netease.cloudmusic.minisdk.login.TokenManager
import com.netease.cloudmusic.minisdkbase.user.Session
import kotlinx.coroutines.runBlocking

/**
 * Called by the network client when the session's token has expired: refreshes it (on the
 * caller's thread) before the call is sent.
 */
class AccessTokenRefreshHandler {

    @Synchronized
    fun handle(): String? {
        if (Session.isTokenExpired()) {
            runBlocking { TokenManager.refreshToken() }
        }
        return Session.getAccessToken()
    }
}
