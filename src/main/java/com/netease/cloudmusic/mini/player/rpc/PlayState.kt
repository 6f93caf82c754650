package com.netease.cloudmusic.mini.player.rpc

import com.netease.cloudmusic.mini.player.service.PlayService

/**
 * The player's state: value is what the page reads, code what the service reports (message 5226).
 */
enum class PlayState(val value: String, val code: Int) {
    PLAYING("playing", PlayService.STATE_PLAYING),
    PAUSED("paused", PlayService.STATE_PAUSED),
    STOPPED("stopped", PlayService.STATE_STOPPED),
    LOADING("loading", PlayService.STATE_LOADING);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): PlayState = values().firstOrNull { it.code == code } ?: STOPPED
    }
}
