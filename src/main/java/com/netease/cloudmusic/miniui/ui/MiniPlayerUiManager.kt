/*
 * Opens the mini player web view after checking the device build and that the SDK config allows
 * UI. If UI is disabled, this is reported through the SDK init callback with code 3002. On the
 * first call that gets past these checks with the player enabled, the playback service is started
 * and connected, but only in the main process.
 */
package com.netease.cloudmusic.miniui.ui

import android.content.Context
import com.netease.cloudmusic.mini.player.manager.GlobalPlayConnectionInfoManager
import com.netease.cloudmusic.minisdk.MiniPlayerSDK
import com.netease.cloudmusic.minisdkbase.bean.MiniPlayerSDKException
import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst
import com.netease.cloudmusic.minisdkbase.utils.DeviceUtils
import com.netease.cloudmusic.miniui.utils.UiConfigUtils
import com.netease.cloudmusic.miniui.webview.MiniWebViewManagerV2

object MiniPlayerUiManager {

    private var isFirstLoad = true

    /**
     * The theme is stored before any check, so even a rejected call replaces the previous theme.
     */
    var currTheme: Int? = 100

    const val TAG = "MiniPlayerUiManager"

    private const val ERROR_CONTEXT_UN_SUPPORT = "Current context is unSupport, need AppCompatActivity!"
    private const val ERROR_UN_ENABLE_SHOW_UI = "SDK init withOut enable show UI!"

    fun showMiniPlayer(context: Context, theme: Int? = 100) {
        val sdkConfig = OAuthConst.sdkConfig
        currTheme = theme

        if (!DeviceUtils.checkBuild(sdkConfig)) return

        if (!sdkConfig.enableUi) {
            sdkConfig.sdkInitCallback?.onError(
                ERROR(MiniPlayerSDKException(ERROR_UN_ENABLE_SHOW_UI), 3002, ERROR_UN_ENABLE_SHOW_UI)
            )
            return
        }
        //启动UI时需要根据SDKConfig是否启用音乐SDK判断是否要启动服务进行连接绑定服务操作。
        if (isFirstLoad && sdkConfig.enablePlayer) {
            if (MiniPlayerSDK.isMainProcess()) {
                GlobalPlayConnectionInfoManager.getInstance().startService()
                GlobalPlayConnectionInfoManager.getInstance().connectServices()
            }
        }
        val loadUrl = UiConfigUtils.loadUrl
        MiniWebViewManagerV2.showWebView(context, "miniPlayWebView", loadUrl)

        // This is cleared even when the player is disabled or the process is not the main one, so
        // later calls never start the service.
        isFirstLoad = false
    }
}
