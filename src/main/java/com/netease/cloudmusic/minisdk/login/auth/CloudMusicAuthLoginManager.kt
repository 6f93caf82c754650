package com.netease.cloudmusic.minisdk.login.auth

import android.net.Uri
import com.netease.cloudmusic.minisdk.MiniPlayerSDK
import com.netease.cloudmusic.minisdk.login.LoginManager
import com.netease.cloudmusic.minisdkbase.network.retrofit.apiCall
import com.netease.cloudmusic.minisdkbase.user.ProfileHelper
import com.netease.cloudmusic.minisdkbase.utils.MiniSDKLogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CloudMusicAuthLoginManager {

    /**
     * Reads the sign-in code from the redirect URL's "code" parameter and, in the background,
     * exchanges it for the user's token, then fetches the profile. No code: nothing happens, null.
     */
    fun parseCodeByUrl(url: String): Job? {
        val code = Uri.parse(url).getQueryParameter("code")
        if (code.isNullOrEmpty()) return null
        return MiniPlayerSDK.sdkScope.launch(Dispatchers.IO) {
            val result = apiCall { LoginManager.api().code(code) }
            if (LoginManager.keepToken(result)) {
                ProfileHelper.refreshUserData()
            } else {
                MiniSDKLogUtils.e("CloudMusicAuthLoginManager", "login by code failed: $result")
            }
        }
    }
}
