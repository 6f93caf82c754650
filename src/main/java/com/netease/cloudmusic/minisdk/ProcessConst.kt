/*
 * Integer tags that MiniPlayerSDK compares its detected process type against.
 */
package com.netease.cloudmusic.minisdk

interface ProcessConst {
    companion object {
        const val MAIN: Int = 1
        const val PLAY: Int = 3
        const val OTHER: Int = 100
    }
}
