package com.netease.cloudmusic.core.webview.helper

/**
 * Hears the page's DOM ready and load, as the monitor script reports them.
 */
interface IDomLifecycleObserver {
    fun onDomReady()

    fun onLoad()
}
