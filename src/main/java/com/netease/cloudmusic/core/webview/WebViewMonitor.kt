/*
 * Tracks one WebView page's load lifecycle and the cached resources it loads, and logs
 * performance, real-time and resource records. A JavaScript bridge registered at construction
 * receives DOMContentLoaded and load events from the injected script. Those events, plus
 * navigation, load-error and exit calls, update the state bits held in pageInfo, notify the
 * observers and log real-time snapshots. onDomReady and onLoad run on the main thread through
 * postDomReady and postLoad. Records from recordResource collect in resQueue and are logged as one
 * batch after load or on user exit.
 */
package com.netease.cloudmusic.core.webview

import android.net.Uri
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.netease.cloudmusic.core.webcache.res.WebResAgent
import com.netease.cloudmusic.core.webview.helper.IDomLifecycleObserver
import com.netease.cloudmusic.core.webview.helper.IWebLifecycleObserver
import com.netease.cloudmusic.minisdkbase.utils.thread.MiniPlayerThreadPool
import org.json.JSONArray
import org.json.JSONObject
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue

class WebViewMonitor(private val webView: WebView, channel: String, channelId: String, isFastLoad: Boolean, scene: String) {
    private val random = Random()

    private var realTime = false
    private var extraData: Map<String, String> = emptyMap()
    /**
     * The primary constructor builds this with an empty extraData, and the secondary constructors
     * replace it once their own arguments are known.
     */
    private var pageInfo = WebPerfInfo(channel, channelId, isFastLoad, scene, extraData)

    constructor(webView: WebView, channel: String, channelId: String, isFastLoad: Boolean,
                scene: String, extraData: Map<String, String>) : this(webView, channel, channelId, isFastLoad, scene) {
        this.extraData = extraData
        // Rebuilt because the primary constructor, which runs first, already created pageInfo with
        // the empty map.
        pageInfo = WebPerfInfo(channel, channelId, isFastLoad, scene, extraData)
    }

    constructor(initUrl: String, webView: WebView, channel: String, channelId: String, isFastLoad: Boolean, scene:
    String, extraData: Map<String, String>) : this(webView, channel, channelId, isFastLoad, scene, extraData) {
        pageInfo.setInitUrl(initUrl)
    }

    constructor(initUrl: String, isRealTime: Boolean, webView: WebView, channel: String, channelId: String,
                isFastLoad: Boolean, scene: String, extraData: Map<String, String>) : this(initUrl, webView, channel,
            channelId,
            isFastLoad, scene, extraData) {
        // realTime is set before the first reportRealTime, so that initial snapshot is logged only
        // when real-time reporting is on.
        setRealTime(isRealTime)
        reportRealTime(false)
    }

    fun setRealTime(realTime: Boolean) {
        this.realTime = realTime
    }

    private var domObserver: IDomLifecycleObserver? = null
    private var webObserver: IWebLifecycleObserver? = null

    /**
     * Holds resource records until flushResLoadList drains it; the concurrent queue lets records
     * be added and polled without extra locking.
     */
    private val resQueue = ConcurrentLinkedQueue<JSONObject>()

    /**
     * Stays empty until an html resource is recorded, and is sent as appId in every flushed batch.
     */
    private var resId: String = ""

    init {
        // The name must match window.MonitorBridge in the injected script, or no DOM ready or load
        // events arrive.
        webView.addJavascriptInterface(JsMonitorBridge(this), "MonitorBridge")
    }

    fun notifyLifecycleChanged() {
        webObserver?.onLifecycleChange(pageInfo.getState(), pageInfo.getErrorMessage(), pageInfo.getErrorType())
    }

    /**
     * Runs onDomReady inline when already on the main thread; otherwise it posts to the WebView's
     * queue.
     */
    fun postDomReady() {
        val r = Runnable {
            onDomReady(this@WebViewMonitor)
        }
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            r.run()
        } else {
            webView.post(r)
        }
    }

    fun postLoad() {
        val r = Runnable {
            onLoad(this@WebViewMonitor)
        }
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            r.run()
        } else {
            MiniPlayerThreadPool.postonUI(r)
        }
    }

    /**
     * A state of exactly 1 means none of the error (2), DOM ready (4) or load (8) bits is set, so
     * the exit is recorded as a userExit error. Any other state is left as it is.
     */
    fun onUserExit() {
        // 针对离开页面但是网页未加载完成的特殊处理
        if (pageInfo.getState() == 1) {
            pageInfo.setState(pageInfo.getState() or 2)
            pageInfo.setErrorType("userExit")
            pageInfo.setErrorMessage("")
        }
        pageInfo.markExit()
        reportPerformance(true)
        reportRealTime(true)
        flushResLoadList()
    }

    fun setDomLifecycleObserver(observer: IDomLifecycleObserver) {
        this.domObserver = observer
    }

    fun setWebLifecycleObserver(observer: IWebLifecycleObserver) {
        this.webObserver = observer
    }

    fun updateChannelInfo(channel: String, channelId: String, isFastLoad: Boolean,
                          scene: String, extraData: Map<String, String>) {
        this.extraData = extraData
        pageInfo.updateChannel(channel, channelId, isFastLoad, scene, extraData)
    }

    /**
     * State 0 means nothing has loaded yet, so nothing is reported. At state 1 the unfinished page
     * is logged as a redirect error. At a later state, such as 13 (1|4|8), the page is logged as
     * it stands and fast load is turned off for the next page. Reporting happens before setUrl and
     * markPageStart reset the info for the new URL.
     */
    fun onNavigate(url: String?) {
        if (pageInfo.getState() != 0) {
            if (pageInfo.getState() == 1) {
                pageInfo.setState(pageInfo.getState() or 2)
                pageInfo.setErrorType("redirect")
                pageInfo.setErrorMessage("")
                reportPerformance(false)
            } else {
                reportPerformance(false)
                pageInfo.setFastLoad(false)
            }
        }
        pageInfo.setUrl(url ?: "")
        pageInfo.markPageStart()

        notifyLifecycleChanged()
        reportRealTime(false)
    }

    /**
     * The destroy path skips JavaScript and logs with empty timing. The other path takes a
     * snapshot first, so the record keeps the state at call time even though the callback runs
     * later, after onNavigate has started the next page. When buildLogParams returns null, nothing
     * is logged.
     */
    fun reportPerformance(isDestroy: Boolean) {
        if (isDestroy) {
            val timing = pageInfo.buildLogParams("performance", "") ?: return
            Log.i("WebviewMonitor", JSONArray(timing).toString())
        } else {
            val info = pageInfo.snapshot()
            // A null result is passed on as an empty string.
            webView.evaluateJavascript("if(window && window.performance && window.performance.timing) {window.performance.timing.toJSON()}") { value: String? ->
                val timing = info.buildLogParams("performance", value ?: "") ?: return@evaluateJavascript
                Log.i("WebviewMonitor", JSONArray(timing).toString())
            }
        }
    }

    /**
     * Logs nothing unless realTime is set.
     */
    fun reportRealTime(isDestroy: Boolean) {
        if (realTime) {
            val timing = pageInfo.buildLogParams("isDestroy", isDestroy) ?: return
            Log.i("WebviewMonitorRealTime", JSONArray(timing).toString())
        }
    }

    /**
     * Does nothing when view is null; the javascript: URL runs the script inside the current page.
     */
    fun injectMonitorScript(view: WebView?) {
        // Emits events at once when readyState has already passed them. Otherwise it listens for
        // them. A pageshow with persisted set re-emits for pages restored from cache. When
        // injected at "complete", it only emits load, and onLoad covers the missing DOM ready.
        view?.loadUrl("javascript:(function(){\n" +
                "   function emitEvent(event) {\n" +
                "       if (window.MonitorBridge && window.MonitorBridge.emit) {\n" +
                "           window.MonitorBridge.emit(event);\n" +
                "       }\n" +
                "   }\n" +
                "   \n" +
                "   function onDomReady() {\n" +
                "       emitEvent('DOMContentLoaded');\n" +
                "   }\n" +
                "   \n" +
                "   function onLoad() {\n" +
                "       emitEvent('load')\n" +
                "   }\n" +
                "   \n" +
                "   if (document.readyState === 'interactive') {\n" +
                "       onDomReady()\n" +
                "   } else {\n" +
                "       window.addEventListener('DOMContentLoaded', onDomReady)\n" +
                "   }\n" +
                "   \n" +
                "   if (document.readyState === 'complete') {\n" +
                "       onLoad()\n" +
                "   } else {\n" +
                "       window.addEventListener('load', onLoad)\n" +
                "   }\n" +
                "\n" +
                "   window.addEventListener('pageshow', function (event) {\n" +
                "        if (event.persisted) {\n" +
                "            if (document.readyState === 'interactive') {\n" +
                "                onDomReady()\n" +
                "            } else if (document.readyState === 'complete') {\n" +
                "                onLoad()\n" +
                "            }\n" +
                "        }\n" +
                "    })\n" +
                "})()")
    }

    fun onLoadError(errorCode: Int, description: String?) {
        // The error bit is added and the other bits are kept, so a state of 5 becomes 7.
        pageInfo.setState(pageInfo.getState() or 2)
        // ERROR_CONNECT is reported as "netUnavailable", and every other code as "loadErr".
        pageInfo.setErrorType(if (errorCode == WebViewClient.ERROR_CONNECT) "netUnavailable" else "loadErr")
        pageInfo.setErrorMessage("code: $errorCode, message: ${description ?: ""}")

        notifyLifecycleChanged()
        reportRealTime(false)
    }

    /**
     * An empty queue logs nothing. With a rate of 100, sampleRate is 1.0, so every flush is kept.
     */
    fun flushResLoadList() {
        if (resQueue.isEmpty()) return
        if (!shouldSample(100)) {
            resQueue.clear()
            return
        }
        // Drained one record at a time, so a record added meanwhile stays for the next flush.
        val batch = generateSequence { resQueue.poll() }.toList()
        val map = JSONObject().apply {
            // The list goes in as its Kotlin string form, not as a JSONArray.
            put("resPageLoadList", batch.toString())
        }
        fillCommonFields(map)
        Log.i("WebviewMonitor", map.toString())
    }

    /**
     * Adds the fixed category fields plus the current page URL and resId.
     */
    fun fillCommonFields(jsonObject: JSONObject) {
        jsonObject.put("mspm", "NativeApplication")
        jsonObject.put("category", "Perf")
        jsonObject.put("type", "webview-res-cache")
        jsonObject.put("pageUrl", pageInfo.getPageUrl())
        jsonObject.put("appId", resId)
        jsonObject.put("cacheChannel", "webView")
    }

    /**
     * Loaded once, on the first recordResource call, and kept for the monitor's lifetime; entries
     * that are not Strings are dropped.
     */
    private var resIds: List<String>? = null
    fun recordResource(resUrl: String?, isNetRes: Boolean) {
        if (resUrl == null) return
        if (resIds == null) {
            resIds = WebResAgent.getAllResId().filterIsInstance<String>()
        }
        resIds?.let { ids ->
            val resList = ids.filter { resUrl.contains(it.split("_")[0]) }
            if (resList.isEmpty()) return
            // Network resources get no cached resource info.
            val res = if (isNetRes) null else WebResAgent.getResInfoById(resList[0])
            val uri = Uri.parse(resUrl)
            // For the path "/a/b.min.js" the extension is "js". A path with no dot, such as
            // "/a/page", falls back to "html".
            val uriPath = uri.path?.split(".")?.takeIf { it.size > 1 }
            val resExt = uriPath?.last() ?: "html"
            if (resExt == "html") {
                // Only html resources set resId; a network html resource resets it to an empty
                // string.
                resId = res?.resID ?: ""
            }
            // 网页静态资源以主资源（html）的 resID 作为 appId
            val resLoadJsonObject = pageInfo.buildResLoadRecord(resUrl, resExt, isNetRes, res) ?: return
            resQueue.add(resLoadJsonObject)
        }
    }

    /**
     * typeRate is a percentage. For example, 30 gives 0.3, which passes when nextDouble, in [0,
     * 1), is at most 0.3. Rates of 0 or less never pass, and rates of 100 or more always pass.
     */
    fun shouldSample(typeRate: Int): Boolean {
        val sampleRate = typeRate.toDouble() * 0.01
        if (sampleRate <= 0) {
            return false
        }

        return if (sampleRate >= 1) {
            true
        } else {
            random.nextDouble() <= sampleRate
        }
    }

    companion object {
        const val TAG = "WebArrivalRateProxy"

        /**
         * Sets the DOM ready bit and its mark, then notifies the DOM observer before the web
         * observer and logs a real-time snapshot.
         */
        private fun onDomReady(monitor: WebViewMonitor): Unit = monitor.run {
            pageInfo.setState(pageInfo.getState() or 4)
            pageInfo.markDomReady()

            domObserver?.onDomReady()

            notifyLifecycleChanged()
            reportRealTime(false)
        }

        private fun onLoad(monitor: WebViewMonitor) = monitor.run {
            // On the main thread, postDomReady runs onDomReady inline, so bit 4 and the DOM ready
            // mark are set before the load bit.
            if (pageInfo.getState() and 4 == 0) {
                // domready has not fired yet, trigger it before load
                postDomReady()
            }
            pageInfo.setState(pageInfo.getState() or 8)
            pageInfo.markLoad()

            domObserver?.onLoad()

            notifyLifecycleChanged()
            reportRealTime(false)

            // Resources recorded during the load are logged once the load completes.
            flushResLoadList()
        }
    }
}
