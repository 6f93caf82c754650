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
        @JvmStatic
        fun fromValue(value: String): PlayMode? = values().firstOrNull { it.value == value }
    }
}

/**
 * What the player plays (the page's play scene): value is the scene, type the service's play type.
 */
enum class PlayerType(val value: String, val type: Int) {
    LIST("list", PlayService.PLAY_TYPE_LIST),
    NONE("none", PlayService.PLAY_TYPE_NONE);

    companion object {
        @JvmStatic
        fun fromType(type: Int): PlayerType = values().firstOrNull { it.type == type } ?: NONE

        /** An unknown scene plays the list. */
        @JvmStatic
        fun fromScene(scene: String): PlayerType = values().firstOrNull { it.value == scene } ?: LIST
    }
}
