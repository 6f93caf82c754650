package com.netease.cloudmusic.minisdkbase.log.bilog

import com.netease.cloudmusic.minisdkbase.utils.MiniSDKLogUtils
import kotlin.coroutines.cancellation.CancellationException

suspend fun BiLogger.logBi(action: String, content: String) {
    // Every failure but a cancellation is caught and only logged, so callers never see a failure
    // from logApi; a cancellation goes on to the caller.
    try {
        logApi.logBi(action, content)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        MiniSDKLogUtils.e("BiLogger", "logStart error", e)
        e.printStackTrace()
    }
}
