package com.netease.cloudmusic.mini.player.buffersource

import com.netease.cloudmusic.sdk.NMCommonCache.NMVirtualFileManager

/**
 * One file manager per cache directory, so every data source of a directory shares its size
 * limit.
 */
object NMCacheFileManagerHelper {

    private val managers = HashMap<String, NMVirtualFileManager>()

    @Synchronized
    fun getAudioFileManager(dir: String, maxSize: Long): NMVirtualFileManager {
        val manager = managers[dir]
        if (manager != null && manager.maxSize == maxSize) {
            return manager
        }
        return NMVirtualFileManager(dir, maxSize).also { managers[dir] = it }
    }
}
