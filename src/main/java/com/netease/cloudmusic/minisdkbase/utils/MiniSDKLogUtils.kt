package com.netease.cloudmusic.minisdkbase.utils

import android.util.Log

/**
 * The SDK's log; SDKConfig.enableSdkLog switches it on or off.
 */
object MiniSDKLogUtils {

    private var enabled = true

    fun enableLog(enable: Boolean) {
        enabled = enable
    }

    fun i(tag: String, msg: String) {
        if (enabled) Log.i(tag, msg)
    }

    fun e(tag: String, msg: String, tr: Throwable? = null) {
        if (enabled) Log.e(tag, msg, tr)
    }
}
