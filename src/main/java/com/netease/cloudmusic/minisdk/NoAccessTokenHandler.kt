package com.netease.cloudmusic.minisdk

import com.netease.cloudmusic.minisdk.login.LoginManager
import com.netease.cloudmusic.minisdkbase.user.Session
import kotlinx.coroutines.runBlocking

/**
 * Run by the network client before each call: while no token exists, signs in anonymously (on
 * the caller's thread) so the call is sent with a token.
 */
class NoAccessTokenHandler {

    @Synchronized
    fun handle() {
        // Another waiting call may have signed in meanwhile.
        if (Session.getAccessToken().isNullOrEmpty()) {
            runBlocking { LoginManager.anonymousLoginJob() }
        }
    }
}
