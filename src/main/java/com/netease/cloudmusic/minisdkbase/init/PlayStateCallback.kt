/*
 * Playback listener; both methods default to empty, so override either.
 */
package com.netease.cloudmusic.minisdkbase.init

import com.netease.cloudmusic.mini.player.meta.MusicInfo

interface PlayStateCallback {
    fun onStateChange(state: Int) {}
    fun onMusicInfo(musicInfo: MusicInfo) {}
}
