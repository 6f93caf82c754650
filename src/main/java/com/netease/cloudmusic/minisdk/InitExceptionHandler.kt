/*
 * Handles uncaught coroutine failures in a context, registered under whatever key the caller
 * passes. Each failure is logged and, when a callback was given, reported as an ERROR with code
 * 2000 and the exception as its cause.
 */
package com.netease.cloudmusic.minisdk

import com.netease.cloudmusic.minisdkbase.init.SDKInitCallback
import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR
import com.netease.cloudmusic.minisdkbase.utils.MiniSDKLogUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Catches what the user-info work throws and reports it to the init callback as error 2000.
 */
class InitExceptionHandler(key: CoroutineContext.Key<*>, private val callback: SDKInitCallback?) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        MiniSDKLogUtils.e(MiniPlayerSDK.TAG, "init user info failed", exception)
        // Without a callback the failure is only logged, and the message may be null.
        callback?.onError(ERROR(exception, 2000, exception.message))
    }
}
