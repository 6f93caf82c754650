package com.netease.cloudmusic

import android.app.Application
import android.content.ComponentName
import android.os.Looper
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
import com.netease.cloudmusic.miniui.ui.MiniPlayerUiManager
import com.netease.cloudmusic.stub.StubMusicServer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A host app using the SDK against the stand-in server; prints what comes back. */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    private val initDone = CountDownLatch(1)

    // What an app does in Application.onCreate.
    private fun onCreate(app: Application) {
        val config = SDKConfig.Builder().appId("example-app").appSecret("example-secret")
            .rsaPriKey("example-key").clientType("game")
            .sdkInitCallback(object : SDKInitCallback {
                override fun onSuccess() {
                    println("SDKInitCallback.onSuccess")
                    initDone.countDown()
                }

                override fun onError(error: ERROR) {
                    println("SDKInitCallback.onError: $error")
                    initDone.countDown()
                }
            }).build()
        MiniPlayerSDK.init(app, config)
        println("init done: ${MiniPlayerSDK.isInitDone()}, cache dir: ${config.cacheDirName}")
        MiniPlayerSDK.initConfigInfo(
            DeviceInfo.Builder().channel("example").deviceId("device-1").appVer("1.0").os("android").osVer("15").build()
        )
    }

    private fun step(name: String, block: () -> Any?) {
        println("$name -> " + runCatching(block).fold({ it }, { "failed: $it" }))
    }

    @Test
    fun run() {
        val server = StubMusicServer()
        val base = server.start()
        System.setProperty(CMDomainConfig.KEY_BASE_URL, base)
        System.setProperty(CMDomainConfig.KEY_WEB_RES_URL, base)
        println("stand-in server: $base")
        val app = RuntimeEnvironment.getApplication()
        val main = shadowOf(Looper.getMainLooper())
        try {
            onCreate(app)
            main.idle()
            initDone.await(10, TimeUnit.SECONDS)
            step("stored device info") { OAuthConst.getDeviceInfo()?.toJson() }
            step("anonymous token") { Session.getAccessToken() }
            step("web resources kept") {
                WebResAgent.preload().forEach { it.get(10, TimeUnit.SECONDS) }
                WebResAgent.getAllResId().map { WebResAgent.getResInfoById(it) }
            }
            step("sign in by code") {
                runBlocking { CloudMusicAuthLoginManager.parseCodeByUrl("wyclx://login?code=example")?.join() }
                "user ${Session.getUserId()}, profile ${ProfileHelper.profile}"
            }
            MiniPlayerSDK.setPlayStateListener(object : PlayStateCallback {
                override fun onStateChange(state: Int) = println("PlayStateCallback.onStateChange: $state")
                override fun onMusicInfo(musicInfo: MusicInfo) = println("PlayStateCallback.onMusicInfo: $musicInfo")
            })
            // Robolectric is the host: it hands out the player service's binder.
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayService::class.java),
                Robolectric.buildService(PlayService::class.java).create().get().onBind(null))
            step("showMiniPlayer") { MiniPlayerUiManager.showMiniPlayer(app) }
            for (state in listOf(100, 200, 300)) {
                step("setPlayState($state)") { MiniPlayerSDK.setPlayState(state) }
                main.idle()
            }
            step("logEnter(1)") { MiniPlayerSDK.logEnter(1) }
            main.idle()
            Thread.sleep(500)
            step("log uploads on the server") { server.uploadedLogs().map { it.joinToString(": ") } }
        } finally {
            server.stop()
        }
    }
}
