package com.netease.cloudmusic.mini.player.rpc

import com.netease.cloudmusic.mini.player.service.PlayService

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
        fun fromScene(scene: String): PlayerType = values().firstOrNull { it.value == scene } ?: LIST
    }
}
