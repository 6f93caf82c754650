/*
 * Tests the mini player UI layer under Robolectric. It covers starting the player, the JS bridge
 * between the page and the player service, and the web view fragments the activity hosts. It also
 * covers the web view client's resource serving and load monitoring, and the sign-in redirect. The
 * app field attaches the Application to MiniSDKContext and installs a default SDKConfig as each
 * test instance is built, so the UI code finds both. Helpers open the activity on a fixed page and
 * find fragments by tag, or a fragment's single child of a given type. They also play the page's
 * side of the bridge by posting a message and parsing the JavaScript that the web view last
 * evaluated.
 */
package com.netease.cloudmusic.miniui

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.netease.cloudmusic.core.jsbridge.JSBridgeDispatcher
import com.netease.cloudmusic.core.webcache.WebResConfig
import com.netease.cloudmusic.core.webcache.res.WebResAgent
import com.netease.cloudmusic.core.webview.JsMonitorBridge
import com.netease.cloudmusic.mini.player.manager.GlobalPlayConnectionInfoManager
import com.netease.cloudmusic.mini.player.service.PlayService
import com.netease.cloudmusic.minisdkbase.config.SDKConfig
import com.netease.cloudmusic.minisdkbase.mmkv.CMSharedPreferences
import com.netease.cloudmusic.minisdkbase.network.config.CMDomainConfig
import com.netease.cloudmusic.minisdkbase.user.ProfileHelper
import com.netease.cloudmusic.minisdkbase.user.Session
import com.netease.cloudmusic.minisdkbase.init.SDKInitCallback
import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst
import com.netease.cloudmusic.minisdkbase.utils.MiniSDKContext
import com.netease.cloudmusic.miniui.activity.MiniPlayerActivity
import com.netease.cloudmusic.miniui.ui.MiniPlayerUiManager
import com.netease.cloudmusic.miniui.utils.UiConfigUtils
import com.netease.cloudmusic.miniui.webview.MiniWebViewManagerV2
import com.netease.cloudmusic.miniui.webview.WebViewFragment
import com.netease.cloudmusic.stub.StubMusicServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MiniPlayerUiTest {
    /**
     * This runs once per test instance, before any test method, so every test starts with the
     * default config. A test that needs other settings calls transConfig again.
     */
    private val app = RuntimeEnvironment.getApplication().also {
        MiniSDKContext.attachApplication(it)
        OAuthConst.transConfig(SDKConfig.Builder().build())
    }

    /**
     * Runs everything queued on the main looper, such as fragment transactions and player events
     * posted there.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume. The page URL given here is the
     * one later assertions compare against.
     */
    private fun open(): MiniPlayerActivity = Robolectric.buildActivity(MiniPlayerActivity::class.java,
        Intent(app, MiniPlayerActivity::class.java).putExtra("initial_url", "https://h.test/pg").putExtra("show_close", true))
        .setup().get()

    /**
     * Returns null when no fragment carries the tag, which tests use to check that a page was
     * removed.
     */
    private fun page(activity: MiniPlayerActivity, tag: String) =
        activity.supportFragmentManager.findFragmentByTag(tag) as WebViewFragment?

    private inline fun <reified T : View> child(fragment: WebViewFragment): T =
        (fragment.view as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }.filterIsInstance<T>().single()

    /**
     * The bridge answers by evaluating a call whose argument is the JSON reply. The text between
     * the first '(' and the last ')' is parsed, so for f({"code":200}) the result is {"code":200}.
     */
    private fun lastJs(web: WebView): JSONObject =
        shadowOf(web).lastEvaluatedJavascript.let { JSONObject(it.substring(it.indexOf('(') + 1, it.lastIndexOf(')'))) }

    // The page's part: a message through the injected bridge object.
    private fun post(web: WebView, method: String, params: String = "{}"): JSONObject {
        (shadowOf(web).getJavascriptInterface(JSBridgeDispatcher.JS_INTERFACE_NAME) as JSBridgeDispatcher)
            .postMessage("""{"id":"9","method":"$method","params":$params}""")
        // The reply is read right after postMessage with no idling, so it is expected to be
        // evaluated before postMessage returns.
        return lastJs(web)
    }

    /**
     * A bare main-frame GET, which is enough to call shouldInterceptRequest directly.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun showMiniPlayerIsRefusedWithoutUiElseStartsThePlayerOnceAndOpensThePage() {
        val errors = mutableListOf<Int>()
        val callback = object : SDKInitCallback {
            override fun onSuccess() {}
            override fun onError(error: ERROR) { errors.add(error.errorCode) }
        }
        // With UI disabled, showMiniPlayer reports 3002 through the callback and starts nothing.
        OAuthConst.transConfig(SDKConfig.Builder().enableUi(false).sdkInitCallback(callback).build())
        MiniPlayerUiManager.showMiniPlayer(app)
        assertEquals(listOf(3002), errors)
        assertNull(shadowOf(app).nextStartedActivity)

        OAuthConst.transConfig(SDKConfig.Builder().sdkInitCallback(callback).build())
        MiniPlayerUiManager.showMiniPlayer(app)
        // Drains every queued service start; the resulting set holds only PlayService.
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toSet()
        assertEquals(setOf(PlayService::class.java.name), services)
        // A second call starts no further service, so the player is started only once.
        // nextStartedActivity then returns the oldest queued activity start.
        MiniPlayerUiManager.showMiniPlayer(app)
        assertNull(shadowOf(app).nextStartedService)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MiniPlayerActivity::class.java.name, started.component!!.className)
        // The page URL that the activity receives is UiConfigUtils.loadUrl.
        assertEquals(UiConfigUtils.loadUrl, started.getStringExtra("initial_url"))
    }

    @Test
    fun playerPageAnswersTheAudioModuleAndHearsThePlayer() {
        // "miniPlayWebView" is the tag of the player page, which loads the initial_url passed in.
        val web = page(open(), "miniPlayWebView")!!.webView!!
        assertEquals("https://h.test/pg", shadowOf(web).lastLoadedUrl)
        val info = post(web, "nm.audio.info")
        assertEquals(200, info.getInt("code"))
        assertTrue(info.getJSONObject("data").has("progress"))
        // Bad parameters are answered with error codes: a negative progress or missing ids gives
        // 400, and ids that are not numbers give 500.
        assertEquals(400, post(web, "nm.audio.seek", """{"progress":-1}""").getInt("code"))
        assertEquals(400, post(web, "nm.audio.setupIds").getInt("code"))
        assertEquals(500, post(web, "nm.audio.setupIds", """{"ids":"abc"}""").getInt("code"))

        // Dispatches a play-state message as the player service would. After idling, the page
        // receives it as an evaluated event.
        GlobalPlayConnectionInfoManager.getInstance().dispatchPlayCommand(PlayService.MSG_PLAY_STATE, PlayService.STATE_PLAYING, 0, null)
        idle()
        val event = lastJs(web)
        assertEquals("nm.audio.onPlayStateChanged", event.getString("method"))
        assertEquals("playing", event.getJSONObject("params").getString("state"))
    }

    @Test
    fun openBroadcastAddsOneClosableContainerAndCloseControlsHideByTag() {
        val activity = open()
        // Showing the same tag twice leaves a single container, so there are two fragments in all:
        // the player page and the container.
        repeat(2) {
            MiniWebViewManagerV2.showWebView(activity, "commonContainerWebView", "https://h.test/c")
            idle()
        }
        assertEquals(2, activity.supportFragmentManager.fragments.size)
        val container = page(activity, "commonContainerWebView")!!
        val web = container.webView!!
        // A page start opens a monitor session, so the close below is logged as a user exit.
        shadowOf(web).webViewClient.onPageStarted(web, "https://h.test/c", null)
        // The container's only TextView is its close control. Clicking it removes the fragment and
        // removes the bridge object from its web view.
        child<TextView>(container).performClick()
        idle()
        assertNull(page(activity, "commonContainerWebView"))
        assertNull(shadowOf(web).getJavascriptInterface(JSBridgeDispatcher.JS_INTERFACE_NAME))
        // The latest WebviewMonitor log line is a JSON array whose first entry describes the exit.
        val exit = JSONArray(ShadowLog.getLogsForTag("WebviewMonitor").last().msg).getJSONObject(0)
        assertEquals("userExit", exit.getString("errorType"))

        // The same control on the player page finishes the whole activity.
        child<TextView>(page(activity, "miniPlayWebView")!!).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webViewClientFeedsTheMonitorAndServesKeptResources() {
        val dir = File(app.filesDir, "web")
        // Writes a kept page file and maps the page URL to its id, so the client can answer that
        // URL from disk.
        File(dir, "unisdk").mkdirs()
        File(dir, "unisdk/pg_1_0").writeText("<html></html>")
        WebResAgent.init(app, WebResConfig(dir.path, "unisdk", "https://h.test/"), true, mapOf("https://h.test/pg" to "pg_1_0"))
        val fragment = page(open(), "miniPlayWebView")!!
        val web = fragment.webView!!
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, "https://h.test/pg", null)
        // The mapped page URL is served from the kept file. A sub-resource with no mapping returns
        // null and is left to the network.
        assertNotNull(client.shouldInterceptRequest(web, request("https://h.test/pg")))
        assertNull(client.shouldInterceptRequest(web, request("https://h.test/pg/app.js")))
        client.onPageFinished(web, "https://h.test/pg")
        // onPageFinished loads a script URL that forwards page events to the MonitorBridge object.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("window.MonitorBridge.emit(event)"))
        // The progress bar stays visible until DOMContentLoaded arrives through the bridge.
        assertEquals(View.VISIBLE, child<ProgressBar>(fragment).visibility)
        (shadowOf(web).getJavascriptInterface("MonitorBridge") as JsMonitorBridge).emit("DOMContentLoaded")
        assertEquals(View.GONE, child<ProgressBar>(fragment).visibility)
        (shadowOf(web).getJavascriptInterface("MonitorBridge") as JsMonitorBridge).emit("load")
        // After "load" the monitor flushes a record tagged with the resource id. resPageLoadList
        // holds one entry per intercepted request, in order: the page came from the file and
        // app.js from the net.
        val flushed = JSONObject(ShadowLog.getLogsForTag("WebviewMonitor").last().msg)
        assertEquals("pg_1_0", flushed.getString("appId"))
        val list = JSONArray(flushed.getString("resPageLoadList"))
        assertEquals(listOf(false, true), (0 until list.length()).map { list.getJSONObject(it).getBoolean("fromNet") })
    }

    @Test
    fun loginRedirectIntentSignsTheUserInAgainstTheServer() {
        val server = StubMusicServer()
        System.setProperty(CMDomainConfig.KEY_BASE_URL, server.start())
        try {
            // Preferences are set up before the activity is built, so the session produced by
            // sign-in can be stored.
            CMSharedPreferences.init(app, SDKConfig.Builder().build())
            // The redirect as the sign-in page sends it: resolved by the manifest, delivered to the running player.
            val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("wyclx://login?code=ui42")).addCategory(Intent.CATEGORY_BROWSABLE)
            // The manifest resolves the browsable redirect to the activity. singleTask launch mode
            // means a redirect reaches an already running instance through onNewIntent.
            val target = app.packageManager.resolveActivity(redirect, 0)!!.activityInfo
            assertEquals(MiniPlayerActivity::class.java.name, target.name)
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode)
            Robolectric.buildActivity(MiniPlayerActivity::class.java).setup().newIntent(redirect)
            // Sign-in and the profile fetch run in the background. The loop polls for up to ten
            // seconds until a user id exists and the profile belongs to it.
            val end = System.currentTimeMillis() + 10_000
            while ((Session.getUserId() == null || ProfileHelper.profile?.userId != Session.getUserId()) &&
                System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals(Session.getUserId()!!, ProfileHelper.profile!!.userId)
        } finally {
            // Clears the base URL so later tests do not point at a stopped server.
            System.clearProperty(CMDomainConfig.KEY_BASE_URL)
            server.stop()
        }
    }
}
