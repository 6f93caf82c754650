package com.netease.cloudmusic.minisdkbase.init

import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR

/**
 * Set on SDKConfig; receives the outcome of init and initConfigInfo, and later SDK errors.
 */
interface SDKInitCallback {
    fun onSuccess()
    fun onError(error: ERROR)
}
