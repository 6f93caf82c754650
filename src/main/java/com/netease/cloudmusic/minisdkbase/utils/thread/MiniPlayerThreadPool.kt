package com.netease.cloudmusic.minisdkbase.utils.thread

import android.os.Handler
import android.os.Looper

object MiniPlayerThreadPool {

    private val uiHandler = Handler(Looper.getMainLooper())

    /** Runs r on the main thread, after what is already queued there. */
    @JvmStatic
    fun postonUI(r: Runnable) {
        uiHandler.post(r)
    }
}
