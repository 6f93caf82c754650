/*
 * Connects the mini player SDK, its play service and the page-side audio RPC module as an app and
 * a page would, under Robolectric. start points the SDK's URLs at one shared local music server
 * and makes ShadowMediaPlayer give every source a 60000 ms length except those in broken. It sets
 * up the SDK with callbacks that record states, songs and errors, binds PlayService, and registers
 * an AudioPlayerHandler on a dispatcher whose events and results are kept in lists. Tests call
 * page methods through call, wait with idle, advance, idleUntil or settle, and end with stop so
 * that shared singletons are unbound.
 */
package com.netease.cloudmusic.mini.player

import android.content.ComponentName
import android.media.MediaPlayer
import android.os.Looper
import android.webkit.WebView
import com.netease.cloudmusic.core.jsbridge.JSBridgeDispatcher
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcMessage
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcResult
import com.netease.cloudmusic.core.rpc.webcontainer.base.WebType
import com.netease.cloudmusic.mini.player.manager.GlobalPlayConnectionInfoManager
import com.netease.cloudmusic.mini.player.manager.MiniPlayerManager
import com.netease.cloudmusic.mini.player.meta.MusicInfo
import com.netease.cloudmusic.mini.player.service.PlayService
import com.netease.cloudmusic.minisdk.MiniPlayerSDK
import com.netease.cloudmusic.minisdkbase.config.DeviceInfo
import com.netease.cloudmusic.minisdkbase.config.SDKConfig
import com.netease.cloudmusic.minisdkbase.init.PlayStateCallback
import com.netease.cloudmusic.minisdkbase.init.SDKInitCallback
import com.netease.cloudmusic.minisdkbase.network.config.CMDomainConfig
import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR
import com.netease.cloudmusic.miniui.webview.rpc.AudioPlayerHandler
import com.netease.cloudmusic.stub.StubMusicServer
import kotlinx.coroutines.Job
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/** Joins the player as the app and the page do, against the stand-in server; Robolectric plays the host. */
class PlayerHarness {
    val server get() = shared
    val base get() = sharedBase
    val app = RuntimeEnvironment.getApplication()
    val states = mutableListOf<Int>()
    val songs = mutableListOf<String>()
    val errors = mutableListOf<ERROR>()
    val events = mutableListOf<NativeRpcMessage>()
    val results = mutableListOf<NativeRpcResult>()
    val players = mutableListOf<MediaPlayer>()
    /**
     * Sources for which the shadow player gets no media info; a test adds to this set before the
     * player opens the source.
     */
    val broken = mutableSetOf<DataSource>()
    lateinit var service: ServiceController<PlayService>
    private lateinit var page: JSBridgeDispatcher
    private lateinit var audio: AudioPlayerHandler
    private var id = 0
    /**
     * SDK coroutine jobs already present when this test began, which settle ignores.
     */
    private var earlierWork = emptySet<Job>()

    fun start() {
        // Both the API base and the web resource URL go to the local server, and loseServer later
        // moves only the base URL.
        System.setProperty(CMDomainConfig.KEY_BASE_URL, base)
        System.setProperty(CMDomainConfig.KEY_WEB_RES_URL, base)
        // Playable sources get a 60000 ms duration with zero preparation delay, and broken ones
        // get null media info.
        ShadowMediaPlayer.setMediaInfoProvider { if (it in broken) null else ShadowMediaPlayer.MediaInfo(60000, 0) }
        // Keeps every created player so that a test can fire listener calls on the newest one.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        MiniPlayerSDK.setup(app, SDKConfig.Builder().appId("a").appSecret("s").rsaPriKey("k").clientType("c")
            .cacheMaxSize(1_000_000).sdkInitCallback(object : SDKInitCallback {
                override fun onSuccess() {}
                override fun onError(error: ERROR) { errors += error }
            }).build())
        MiniPlayerSDK.setPlayStateListener(object : PlayStateCallback {
            override fun onStateChange(state: Int) { states += state }
            override fun onMusicInfo(musicInfo: MusicInfo) { songs += musicInfo.id }
        })
        MiniPlayerSDK.initConfigInfo(DeviceInfo.Builder().deviceId("test-device").build())
        // Jobs from earlier tests or from the setup calls above count as earlier work, so settle
        // waits only for jobs started later.
        earlierWork = MiniPlayerSDK.sdkScope.coroutineContext[Job]!!.children.toSet()
        service = Robolectric.buildService(PlayService::class.java).create()
        // Robolectric answers bindService for PlayService with this service's binder, so the SDK
        // connects to the created service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlayService::class.java), service.get().onBind(null))
        // A binding left by an earlier test goes first; the player's singletons outlive a test.
        GlobalPlayConnectionInfoManager.getInstance().unBindPlayService(false)
        GlobalPlayConnectionInfoManager.getInstance().connectServices()
        // The overrides capture events and results in lists, and the tests read them there.
        page = object : JSBridgeDispatcher(WebView(app), WebType.H5) {
            override fun dispatchEvent(message: NativeRpcMessage) { events += message }
            override fun callbackResult(result: NativeRpcResult) { results += result }
        }
        audio = AudioPlayerHandler(page)
        page.registerModule(AudioPlayerHandler.PLAY_MODULE, audio)
        // Lets the binding and setup work queued on the main looper run before a test starts.
        idle()
    }

    fun stop() {
        // Resets the player and idles so that posted work finishes before the module is released
        // and the binding dropped.
        MiniPlayerManager.resetPlayer()
        idle()
        audio.release()
        GlobalPlayConnectionInfoManager.getInstance().unBindPlayService(false)
    }

    /** Points the SDK at a port nothing listens on. */
    fun loseServer() {
        // Port 0 picks a free port, and use closes the socket at once, leaving that port with no
        // listener when the URL is set.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty(CMDomainConfig.KEY_BASE_URL, "http://127.0.0.1:$port/")
    }

    companion object {
        /** One stand-in server for every test: the SDK's session outlives a test. */
        private val shared = StubMusicServer()
        /**
         * lazy starts the server on the first read of base and keeps its URL for the rest of the
         * run.
         */
        private val sharedBase: String by lazy { shared.start() }
    }

    /** The page calls nm.audio.method; returns the result's data. */
    fun call(method: String, params: String = "{}"): JSONObject? {
        // Ids count up per harness so that each message is distinct, and params is spliced in as
        // raw JSON.
        page.postMessage("""{"id":"${++id}","method":"nm.audio.$method","params":$params}""")
        idle()
        // Returns the data of the newest result for this method, which can be an earlier call's
        // data if this call gave no result.
        return results.lastOrNull { it.message.method == method }?.data
    }

    fun event(name: String): JSONObject? = events.lastOrNull { it.method == name }?.params

    fun count(name: String) = events.count { it.method == name }

    fun state(): String = call("playState")!!.getString("state")

    fun playingId(): String = call("info")!!.optString("id")

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun idleUntil(condition: () -> Boolean) {
        // Waits up to 10 s of wall-clock time, because idle only runs main-looper tasks and the
        // condition may depend on other threads; each round sleeps 5 ms and then idles.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; events ${events.map { it.method }}" }
            Thread.sleep(5)
            idle()
        }
    }

    /** Waits until the SDK's background work (likes, logs, sign-in) of this test is done. */
    fun settle() = idleUntil { MiniPlayerSDK.sdkScope.coroutineContext[Job]!!.children.none { it.isActive && it !in earlierWork } }

    /** The page's setupIds; waits until the first song plays (or is ready, without needPlay). */
    fun setupIds(ids: String, needPlay: Boolean = true) {
        call("setupIds", """{"ids":$ids,"refer":"test","extraInfo":"x","needPlay":$needPlay}""")
        // The first id should play first; for example, "[1001,1003]" gives "1001".
        val first = ids.trim('[', ']').split(',')[0]
        // With needPlay false, the first song must be ready but paused.
        idleUntil { playingId() == first && state() == if (needPlay) "playing" else "paused" }
    }
}
