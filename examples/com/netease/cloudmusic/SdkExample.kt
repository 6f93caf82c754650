/*
 * Drives the music SDK end to end under Robolectric against a local StubMusicServer. It covers
 * init, token and web-resource checks, sign-in by code, opening the mini player page, JS bridge
 * calls, play-state changes and log upload. The server's URL goes to the SDK through system
 * properties, and PlayService is registered for bindService; both happen before onCreate runs.
 * Asynchronous results are awaited with idleUntil, which pumps the main looper. Each step call
 * prints its result or its failure instead of ending the run, and the server is stopped in finally
 * whatever fails.
 */
package com.netease.cloudmusic

import android.content.ComponentName
import android.os.Looper
import com.netease.cloudmusic.core.jsbridge.JSBridgeDispatcher
import com.netease.cloudmusic.core.webcache.res.WebResAgent
import com.netease.cloudmusic.mini.player.meta.MusicInfo
import com.netease.cloudmusic.mini.player.service.PlayService
import com.netease.cloudmusic.minisdk.MiniPlayerSDK
import com.netease.cloudmusic.minisdk.login.auth.CloudMusicAuthLoginManager
import com.netease.cloudmusic.minisdkbase.config.DeviceInfo
import com.netease.cloudmusic.minisdkbase.config.SDKConfig
import com.netease.cloudmusic.minisdkbase.init.PlayStateCallback
import com.netease.cloudmusic.minisdkbase.init.SDKInitCallback
import com.netease.cloudmusic.minisdkbase.network.config.CMDomainConfig
import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst
import com.netease.cloudmusic.minisdkbase.user.ProfileHelper
import com.netease.cloudmusic.minisdkbase.user.Session
import com.netease.cloudmusic.miniui.activity.MiniPlayerActivity
import com.netease.cloudmusic.miniui.ui.MiniPlayerUiManager
import com.netease.cloudmusic.miniui.webview.WebViewFragment
import com.netease.cloudmusic.stub.StubMusicServer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

/** A host app and its player page use the SDK against the stand-in server, printing what comes back. */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Play states in arrival order from PlayStateCallback; the idleUntil conditions below poll its
     * last entry.
     */
    private val states = mutableListOf<Int>()
    /**
     * Set only by SDKInitCallback.onSuccess; run waits on it right after onCreate.
     */
    private var initialized = false

    /**
     * runCatching turns any exception from block into a "failed: ..." line, so one failing step
     * does not stop later ones; a null result prints as "null".
     */
    private fun step(name: String, block: () -> Any?) = println("$name -> " + runCatching(block).getOrElse { "failed: $it" })

    private fun idleUntil(done: () -> Boolean) { // runs the main thread's work, for up to 10 s
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // The condition is tested before each pump, so one already true returns at once. Past
            // the 10 s deadline, check throws IllegalStateException("timed out").
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            // Sleeping first gives background threads time to post their results before the queued
            // main-thread work is run.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // What an app does in Application.onCreate.
    private fun onCreate() {
        // The callbacks are built into the config, so onSuccess or onError reports the outcome of
        // the init call below.
        val config = SDKConfig.Builder().appId("example-app").appSecret("example-secret")
            .rsaPriKey("example-key").clientType("game")
            .sdkInitCallback(object : SDKInitCallback {
                override fun onSuccess() { println("SDKInitCallback.onSuccess"); initialized = true }
                override fun onError(error: ERROR) = println("SDKInitCallback.onError: ${error.errorCode} ${error.message}")
            }).build()
        MiniPlayerSDK.init(app, config)
        // isInitDone is printed right after init, while initialized may still be false; that is
        // why run waits with idleUntil.
        println("init done: ${MiniPlayerSDK.isInitDone()}, cache dir: ${config.cacheDirName}")
        MiniPlayerSDK.initConfigInfo(DeviceInfo.Builder().channel("example").deviceId("device-1").appVer("1.0")
            .os("android").osVer("15").build())
    }

    @Test
    fun run() {
        val server = StubMusicServer()
        val base = server.start()
        // Both the API and the web-resource base URLs point at the local server; they are set
        // before onCreate runs.
        System.setProperty(CMDomainConfig.KEY_BASE_URL, base)
        System.setProperty(CMDomainConfig.KEY_WEB_RES_URL, base)
        println("stand-in server: $base")
        // Robolectric is the host: each song is a 60 s track; it binds the player service.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        // The SDK's bindService to PlayService is answered with the binder of a PlayService
        // instance created here through Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayService::class.java),
            Robolectric.buildService(PlayService::class.java).create().get().onBind(null))
        try {
            onCreate()
            idleUntil { initialized }
            step("stored device info") { OAuthConst.getDeviceInfo()?.toJson() }
            step("anonymous token") { Session.getAccessToken() }
            step("web resources kept") {
                // Waits up to 10 s on each preload future before listing what was stored; a
                // timeout makes this step print as failed.
                WebResAgent.preload().forEach { it.get(10, TimeUnit.SECONDS) }
                WebResAgent.getAllResId().map { WebResAgent.getResInfoById(it) }
            }
            step("sign in by code") {
                // join waits for the sign-in job. The ?. makes a null from parseCodeByUrl skip the
                // wait, and the user and profile are printed either way.
                runBlocking { CloudMusicAuthLoginManager.parseCodeByUrl("wyclx://login?code=example")?.join() }
                "user ${Session.getUserId()}, profile ${ProfileHelper.profile}"
            }
            // Registered after sign-in and before the player opens, so states are collected from
            // the first playback on.
            MiniPlayerSDK.setPlayStateListener(object : PlayStateCallback {
                override fun onStateChange(state: Int) { states += state; println("PlayStateCallback.onStateChange: $state") }
                override fun onMusicInfo(musicInfo: MusicInfo) = println("PlayStateCallback.onMusicInfo: $musicInfo")
            })
            step("showMiniPlayer") { MiniPlayerUiManager.showMiniPlayer(app) }
            // The page showMiniPlayer opened, and the JS interface it calls.
            val activity = Robolectric.buildActivity(MiniPlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            val webView = (activity.get().supportFragmentManager.findFragmentByTag("miniPlayWebView") as WebViewFragment).webView!!
            // This is the bridge object the WebView registered under the JS interface name, so
            // postMessage below makes the same call the page's script would.
            val page = shadowOf(webView).getJavascriptInterface(JSBridgeDispatcher.JS_INTERFACE_NAME) as JSBridgeDispatcher
            var id = 0
            fun post(method: String, params: String = "{}") {
                // Each message gets a fresh id. After idling, the last evaluated script is the
                // reply the bridge sent back into the WebView.
                page.postMessage("""{"id":"${++id}","method":"nm.audio.$method","params":$params}""")
                shadowOf(Looper.getMainLooper()).idle()
                println("nm.audio.$method -> ${shadowOf(webView).lastEvaluatedJavascript}")
            }
            post("setupIds", """{"ids":[1001,1002],"refer":"example","extraInfo":"x","needPlay":true}""")
            // setupIds with needPlay true starts playback; this waits until the callback's latest
            // state is PlayService.STATE_PLAYING.
            idleUntil { states.lastOrNull() == PlayService.STATE_PLAYING }
            post("info")

            // 200 pauses, 100 plays (the callback reports the same codes), 300 gives error 5001.
            for (state in listOf(200, 100, 300)) {
                step("setPlayState($state)") { MiniPlayerSDK.setPlayState(state) }
                // states.last() throws on an empty list; the earlier wait for STATE_PLAYING makes
                // sure at least one state has arrived.
                idleUntil { state == 300 || states.last() == state }
            }
            post("playState")
            step("logEnter(1)") { MiniPlayerSDK.logEnter(1) }
            // The upload is asynchronous; this waits until the server has recorded a log whose
            // first field is "enter".
            idleUntil { server.uploadedLogs().any { it[0] == "enter" } }
            step("log uploads on the server") { server.uploadedLogs().map { it.joinToString(": ") } }
        } finally {
            server.stop()
        }
    }
}
