package com.netease.cloudmusic.minisdkbase.user

import com.netease.cloudmusic.minisdkbase.network.retrofit.ApiResult
import com.netease.cloudmusic.minisdkbase.network.retrofit.CMRetrofitRelease2
import com.netease.cloudmusic.minisdkbase.network.retrofit.apiCall
import com.netease.cloudmusic.minisdkbase.utils.LoginUtils
import com.netease.cloudmusic.minisdkbase.utils.MiniSDKLogUtils
import retrofit2.http.GET

data class UserProfile(val userId: String?, val nickname: String?)

/**
 * The logged-in user's profile, fetched from the service.
 */
object ProfileHelper {

    private interface ProfileApi {
        @GET("api/user/profile")
        suspend fun profile(): ApiResult<UserProfile>
    }

    /** The last profile fetched; null before that or while no user is logged in. */
    @Volatile
    var profile: UserProfile? = null
        private set

    /** Fetches the profile of the logged-in user; without one it clears it. */
    suspend fun refreshUserData() {
        if (!LoginUtils.isUserLogin()) {
            profile = null
            return
        }
        val result = apiCall { CMRetrofitRelease2().create(ProfileApi::class.java).profile() }
        if (result.isSuccess()) {
            profile = result.data
        } else {
            MiniSDKLogUtils.e("ProfileHelper", "refreshUserData failed: $result")
        }
    }
}
