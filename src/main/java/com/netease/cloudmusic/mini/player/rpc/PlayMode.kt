package com.netease.cloudmusic.mini.player.rpc

import com.netease.cloudmusic.mini.player.service.PlayService

/**
 * How the next song is chosen: value is the page's name for it, code the service's.
 */
enum class PlayMode(val value: String, val code: Int) {
    LOOP("loop", PlayService.MODE_LOOP),
    SINGLE("single", PlayService.MODE_SINGLE),
    RANDOM("random", PlayService.MODE_RANDOM);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): PlayMode = values().firstOrNull { it.code == code } ?: LOOP

        /** Null for a name no mode has. */
        fun fromValue(value: String): PlayMode? = values().firstOrNull { it.value == value }
    }
}
