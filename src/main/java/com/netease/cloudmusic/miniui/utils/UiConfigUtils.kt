package com.netease.cloudmusic.miniui.utils

import com.netease.cloudmusic.minisdk.CdnUrlMapping

object UiConfigUtils {

    // The player page's path on the web-resource host; CdnUrlMapping maps this exact URL to its
    // kept copy.
    private const val PLAYER_PAGE = "64d1ad0e3b20a33655e3244e"

    val loadUrl: String
        get() = CdnUrlMapping.BASE_URL + PLAYER_PAGE
}
