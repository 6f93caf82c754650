/*
 * Tests WebViewMonitor's page-load tracking under Robolectric. Navigation calls, the monitor
 * script's emit calls on the MonitorBridge interface, and error and exit calls are fed in.
 * Observers record each lifecycle state with its error type, and each DOM event, into heard. The
 * report the monitor logs at INFO under the WebviewMonitor tag is read back through ShadowLog.
 */
package com.netease.cloudmusic.core.webview

import android.util.Log
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.netease.cloudmusic.core.webview.helper.IDomLifecycleObserver
import com.netease.cloudmusic.core.webview.helper.IWebLifecycleObserver
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebViewMonitorTest {

    private val web = WebView(RuntimeEnvironment.getApplication())
    private val heard = mutableListOf<String>()
    private val monitor = WebViewMonitor("https://h.test/init", web, "ch", "id", true, "scene", mapOf("k" to "v")).apply {
        setWebLifecycleObserver(object : IWebLifecycleObserver {
            override fun onLifecycleChange(state: Int, errorMessage: String, errorType: String) {
                heard.add("$state$errorType")
            }
        })
        setDomLifecycleObserver(object : IDomLifecycleObserver {
            override fun onDomReady() { heard.add("dom") }
            override fun onLoad() { heard.add("load") }
        })
    }

    // The injected script's part: window.MonitorBridge.emit(event).
    private fun emit(event: String) =
        (shadowOf(web).getJavascriptInterface("MonitorBridge") as JsMonitorBridge).emit(event)

    /**
     * Each INFO message is a JSON array whose first element is the report.
     */
    private fun logged(tag: String): List<JSONObject> = ShadowLog.getLogsForTag(tag).filter { it.type == Log.INFO }
        .map { JSONArray(it.msg).getJSONObject(0) }

    @Test
    fun pageLoadThroughTheMonitorScriptSetsStateBitsAndLogsOnExit() {
        monitor.onNavigate("https://h.test/a")
        emit("DOMContentLoaded")
        emit("load")
        monitor.onUserExit()
        // Each later state keeps the earlier bits: 1, then 5 (1|4), then 13 (5|8), and the report
        // is logged only on exit.
        assertEquals(listOf("1", "dom", "5", "load", "13"), heard)
        val perf = logged("WebviewMonitor").single()
        assertEquals("https://h.test/a", perf.getString("url"))
        assertEquals(13, perf.getInt("state"))
        assertEquals("", perf.getString("errorType"))
        assertEquals("v", perf.getJSONObject("extraData").getString("k"))
    }

    @Test
    fun loadWithoutDomReadyRunsDomReadyFirst() {
        monitor.onNavigate("https://h.test/a")
        emit("load")
        // This gives the same sequence as a full load, because the missing DOM-ready step is
        // reported before load.
        assertEquals(listOf("1", "dom", "5", "load", "13"), heard)
    }

    @Test
    fun loadErrorsAreTypedByCode() {
        monitor.onNavigate("https://h.test/a")
        monitor.onLoadError(-6, "offline")
        monitor.onNavigate("https://h.test/b")
        monitor.onLoadError(-2, null)
        // Code -6 gives errorType netUnavailable and -2 gives loadErr, and a null description is
        // accepted.
        assertEquals(listOf("1", "3netUnavailable", "1", "3loadErr"), heard)
    }

    @Test
    fun navigationBeforeAnyBitIsLoggedAsRedirectOfThePreviousPage() {
        monitor.onNavigate("https://h.test/a")
        monitor.onNavigate("https://h.test/b")
        // The page's answer to the performance query.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("""{"navigationStart":1}""")
        val perf = logged("WebviewMonitor").single()
        assertEquals("https://h.test/a", perf.getString("url"))
        assertEquals("redirect", perf.getString("errorType"))
        assertEquals(3, perf.getInt("state"))
        assertEquals("""{"navigationStart":1}""", perf.getString("performance"))
        // Only navigation states reached the observer, yet the first page is logged with state 3
        // as a redirect.
        assertEquals(listOf("1", "1"), heard)
    }

    @Test
    fun userExitBeforeLoadIsAnError() {
        monitor.onUserExit()
        // With no navigation yet, there is nothing to report.
        assertEquals(emptyList<JSONObject>(), logged("WebviewMonitor"))
        monitor.onNavigate("https://h.test/a")
        monitor.onUserExit()
        assertEquals("userExit", logged("WebviewMonitor").single().getString("errorType"))
    }
}
