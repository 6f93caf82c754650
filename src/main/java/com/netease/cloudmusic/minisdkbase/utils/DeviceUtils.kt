package com.netease.cloudmusic.minisdkbase.utils

import android.os.Build
import com.netease.cloudmusic.minisdkbase.bean.MiniPlayerSDKException
import com.netease.cloudmusic.minisdkbase.config.SDKConfig
import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst

object DeviceUtils {

    /**
     * True on Android 6.0 or higher; otherwise the config's callback gets error 1000 with the
     * unsupported-device message.
     */
    fun checkBuild(config: SDKConfig): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return true
        val msg = OAuthConst.ERROR_MSG_UN_SUPPORT_DEVICE
        config.sdkInitCallback?.onError(ERROR(MiniPlayerSDKException(msg), 1000, msg))
        return false
    }
}
