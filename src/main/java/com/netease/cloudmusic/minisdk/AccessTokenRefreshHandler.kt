package com.netease.cloudmusic.minisdk

import com.netease.cloudmusic.minisdk.login.TokenManager
import com.netease.cloudmusic.minisdkbase.user.Session
import kotlinx.coroutines.runBlocking

/**
 * Run by the network client before each call: an expired token is refreshed (on the caller's
 * thread) before the call is sent.
 */
class AccessTokenRefreshHandler {

    @Synchronized
    fun handle() {
        if (Session.isTokenExpired()) {
            runBlocking { TokenManager.refreshToken() }
        }
    }
}
