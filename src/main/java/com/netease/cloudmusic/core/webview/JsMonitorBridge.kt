/*
 * Turns the monitor script's event names into monitor calls: DOMContentLoaded to postDomReady,
 * load to postLoad. Any other name, null included, is only logged.
 */
package com.netease.cloudmusic.core.webview

import android.util.Log
import android.webkit.JavascriptInterface

/**
 * The window.MonitorBridge object of the injected monitor script.
 */
class JsMonitorBridge(private val monitor: WebViewMonitor) {

    @JavascriptInterface
    fun emit(event: String?) {
        when (event) {
            "DOMContentLoaded" -> monitor.postDomReady()
            "load" -> monitor.postLoad()
            else -> Log.w(WebViewMonitor.TAG, "unknown monitor event: $event")
        }
    }
}
