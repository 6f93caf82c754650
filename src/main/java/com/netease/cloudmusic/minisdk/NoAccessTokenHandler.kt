package com.netease.cloudmusic.minisdk

import com.netease.cloudmusic.minisdk.login.LoginManager
import com.netease.cloudmusic.minisdkbase.user.Session
import kotlinx.coroutines.runBlocking

/**
 * Called by the network client for a call made before any token exists: signs in anonymously
 * (on the caller's thread) so the call is sent with a token.
 */
class NoAccessTokenHandler {

    @Synchronized
    fun handle(): String? {
        // Another waiting call may have signed in meanwhile.
        if (Session.getAccessToken().isNullOrEmpty()) {
            runBlocking { LoginManager.anonymousLoginJob() }
        }
        return Session.getAccessToken()
    }
}
