/*
 * Starts the SDK on an Application and then serves login and play commands. init first records
 * which process it runs in. setup then checks the build, stores preferences and logging, turns
 * cacheDirName into an absolute path, passes the config to OAuthConst, and installs the token
 * handlers. Only in the main process does it also start the web resource cache and the loader.
 * Later, initConfigInfo and initUserInfo run the anonymous login on IO. Config, login and
 * play-command failures reach the SDKInitCallback held in OAuthConst.sdkConfig as an ERROR with a
 * numeric code.
 */
package com.netease.cloudmusic.minisdk

import android.app.Application
import com.netease.cloudmusic.core.load.LoadConfig
import com.netease.cloudmusic.core.load.LoadManager
import com.netease.cloudmusic.core.webcache.WebResConfig
import com.netease.cloudmusic.core.webcache.res.WebResAgent
import com.netease.cloudmusic.mini.player.manager.MiniPlayerManager
import com.netease.cloudmusic.mini.player.manager.PlayerBiLog
import com.netease.cloudmusic.minisdk.login.LoginManager
import com.netease.cloudmusic.minisdk.login.TokenManager
import com.netease.cloudmusic.minisdkbase.bean.MiniPlayerSDKException
import com.netease.cloudmusic.minisdkbase.config.DeviceInfo
import com.netease.cloudmusic.minisdkbase.config.SDKConfig
import com.netease.cloudmusic.minisdkbase.init.PlayStateCallback
import com.netease.cloudmusic.minisdkbase.init.SDKInitCallback
import com.netease.cloudmusic.minisdkbase.mmkv.CMSharedPreferences
import com.netease.cloudmusic.minisdkbase.network.config.CMNetworkConfig
import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst
import com.netease.cloudmusic.minisdkbase.utils.DeviceUtils
import com.netease.cloudmusic.minisdkbase.utils.LoginUtils
import com.netease.cloudmusic.minisdkbase.utils.MiniSDKContext
import com.netease.cloudmusic.minisdkbase.utils.MiniSDKLogUtils
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

object MiniPlayerSDK {

    const val TAG: String = "MiniPlayerSDK"

    /**
     * Coroutines launched here start on the main dispatcher unless they switch context.
     */
    var sdkScope: CoroutineScope = MainScope()
        private set
    var mApplication: Application? = null
        private set

    /**
     * This flag turns true only when setup runs to its end. Each early return leaves it false, and
     * nothing resets it.
     */
    private var initDone: Boolean = false

    /**
     * 区分进程，确定不同执行逻辑
     */
    private var processType: Int = ProcessConst.MAIN

    val appId: String
        get() = OAuthConst.appId

    val appSecret: String
        get() = OAuthConst.appSecret

    fun init(application: Application, sdkConfig: SDKConfig){
        // processType has to be set before setup, because setup branches on it. Calling setup
        // directly keeps the MAIN default, so the main-process branch still runs.
        processType = ProgressHelper.getProcessType(application)
        setup(application, sdkConfig)
    }

    fun setup(application: Application, config: SDKConfig) {

        // When the build check fails, setup itself reports nothing and initDone stays false.
        if (!DeviceUtils.checkBuild(config)) {
            return
        }

        MiniSDKContext.attachApplication(application)

        //一些基础参数
        CMSharedPreferences.init(application, config)
        MiniSDKLogUtils.enableLog(config.enableSdkLog)

        // The config is changed in place before transConfig, so OAuthConst sees the full path. For
        // example, an external cache of /x/cache and a cacheDirName of music give /x/cache/music.
        // When externalCacheDir is null, the internal cacheDir is used instead.
        val cacheDir = (application.externalCacheDir ?: application.cacheDir).absolutePath + "/" + config.cacheDirName
        config.cacheDirName = cacheDir

        // If the transfer fails, the callback gets a coded error and setup stops before the
        // network handlers are installed.
        if (!checkTransResult(OAuthConst.transConfig(config))){
            return
        }

        // 网络配置
        CMNetworkConfig.noAccessTokenHandler = NoAccessTokenHandler()
        CMNetworkConfig.accessTokenRefreshHandler = AccessTokenRefreshHandler()

        if (isMainProcess()){
            WebResAgent.init(
                application,
                WebResConfig(
                    application.filesDir.path + File.separator + "sailfish", CdnUrlMapping.WEB_RES_DIR,
                    CdnUrlMapping.BASE_URL),
                true,
                CdnUrlMapping.getCdnUrlMap()
            )

            LoadManager.initialize(application, LoadConfig.Builder().build())
            WebResAgent.preload()
        } else if (isPlayProcess()) {
        }

        initDone = true
    }

    /**
     * Login starts only if the device info is accepted. Otherwise the callback receives 1001, 1002
     * or 1000.
     */
    fun initConfigInfo(deviceInfo: DeviceInfo) {
        if (checkTransResult(OAuthConst.initDeviceInfo(deviceInfo))) {
            initUserInfo()
        }
    }

    fun initUserInfo(){
        val callback = OAuthConst.sdkConfig.sdkInitCallback
        val handler = InitExceptionHandler(CoroutineExceptionHandler, callback)
        sdkScope.launch(handler) {
            initUserInfoInner(callback)
        }
    }

    private suspend fun initUserInfoInner(callback: SDKInitCallback?) {
        withContext(Dispatchers.IO) {
            // Under supervisorScope, a failing token refresh does not cancel the anonymous login.
            // If the login job itself fails, await rethrows its exception.
            supervisorScope {
                val anonymousJob = async { LoginManager.anonymousLoginJob(platform = 1001) }

                // The refresh runs alongside the login and is not awaited. The callback can
                // therefore fire before it ends, while withContext still waits for it.
                if (LoginUtils.isUserLogin()) {
                    launch {
                        TokenManager.refreshToken()
                    }
                }
                val anonymousResult = anonymousJob.await()
                // first flags success. On failure the code is 2000 and the other fields come from
                // second, so they are all null when second is null.
                if (anonymousResult.first) {
                    callback?.onSuccess()
                } else {
                    callback?.onError(
                        ERROR(
                            anonymousResult.second?.error,
                            2000,
                            anonymousResult.second?.message,
                            anonymousResult.second?.code
                        )
                    )
                }
            }
        }
    }

    /**
     * The Triple is read as (ok, error key, message). For example, ERROR_CODE_APP_INFO_NULL maps to 1002,
     * and an unknown key maps to 1000.
     */
    private fun checkTransResult(initResult: Triple<Boolean, String, String>): Boolean{
        if(!initResult.first) {
            val errorCode = when(initResult.second){
                OAuthConst.ERROR_CODE_DEVICE_INFO_NULL -> 1001
                OAuthConst.ERROR_CODE_APP_INFO_NULL -> 1002
                else -> 1000
            }
            val errorMsg = initResult.third

            // The same text serves as both the exception message and the error message. The method
            // returns false even when no callback is set.
            OAuthConst.sdkConfig.sdkInitCallback?.onError(ERROR(MiniPlayerSDKException(errorMsg), errorCode, errorMsg))
            return false
        }

        return true
    }

    fun isInitDone(): Boolean {
        return initDone
    }

    /**
     * OTHER, or any other value, makes both isMainProcess and isPlayProcess false.
     */
    fun isMainProcess(): Boolean {
        return processType == ProcessConst.MAIN
    }

    fun isPlayProcess(): Boolean {
        return processType == ProcessConst.PLAY
    }

    fun logEnter(enterFrom: Int) {
        PlayerBiLog.logEnter(enterFrom)
    }

    // 100: play, 200: pause
    fun setPlayState(playType: Int) {
        if (playType == 100) {
            MiniPlayerManager.play()
        } else if (playType == 200) {
            MiniPlayerManager.pause()
        } else {
            // Any other value is reported to the init callback as code 5001 instead of being
            // thrown.
            OAuthConst.sdkConfig.sdkInitCallback?.onError(
                ERROR(MiniPlayerSDKException(OAuthConst.ERROR_MSG_UN_SUPPORT_PLAY_COMMAND),
                    5001,
                    OAuthConst.ERROR_MSG_UN_SUPPORT_PLAY_COMMAND)
            )
        }
    }

    fun setPlayStateListener(playStateCallback: PlayStateCallback) {
        // This overwrites any listener already stored on the shared config.
        OAuthConst.sdkConfig.playStateCallback = playStateCallback
    }

}
