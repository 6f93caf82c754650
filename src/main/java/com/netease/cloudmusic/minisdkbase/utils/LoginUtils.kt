package com.netease.cloudmusic.minisdkbase.utils

import com.netease.cloudmusic.minisdkbase.user.Session

object LoginUtils {

    /** True when a user (not only the anonymous sign-in) is logged in. */
    fun isUserLogin(): Boolean = !Session.getUserId().isNullOrEmpty()
}
