/*
 * Builds a play log body from the track and extra params, writes it to the local log, then sends
 * it through logApi.logBi.
 */
package com.netease.cloudmusic.minisdkbase.log.bilog

import com.netease.cloudmusic.mini.player.meta.MusicInfo
import com.netease.cloudmusic.minisdkbase.utils.MiniSDKLogUtils
import kotlin.coroutines.cancellation.CancellationException

import java.util.HashMap

suspend fun BiLogger.logPlay(action: String, musicInfo: MusicInfo, params: HashMap<String, Any>) {
    try {
        val content = buildContentForMusicInfo(action, musicInfo, params)
        MiniSDKLogUtils.i("BiLogger", "uploadMusicInfo= $content")
        logApi.logBi(action, content)
    } catch (e: Throwable) {
        // A failure while building the content or sending is only logged. A cancellation is
        // rethrown so the coroutine stops.
        if (e is CancellationException) throw e
        MiniSDKLogUtils.e("BiLogger", "logStart error", e)
        e.printStackTrace()
    }
}
