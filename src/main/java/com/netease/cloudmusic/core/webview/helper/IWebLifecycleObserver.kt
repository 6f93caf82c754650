package com.netease.cloudmusic.core.webview.helper

/**
 * Hears every change of the page state bits (1 started, 2 error, 4 DOM ready, 8 loaded).
 */
interface IWebLifecycleObserver {
    fun onLifecycleChange(state: Int, errorMessage: String, errorType: String)
}
