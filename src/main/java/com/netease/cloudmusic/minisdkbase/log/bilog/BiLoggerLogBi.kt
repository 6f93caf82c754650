package com.netease.cloudmusic.minisdkbase.log.bilog

import com.netease.cloudmusic.minisdkbase.utils.MiniSDKLogUtils

suspend fun BiLogger.logBi(action: String, content: String) {
    // Every Throwable is caught and only logged, so callers never see a failure from logApi.
    try {
        logApi.logBi(action, content)
    } catch (e: Throwable) {
        MiniSDKLogUtils.e("BiLogger", "logStart error", e)
        e.printStackTrace()
    }
}
