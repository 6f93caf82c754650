/*
 * Declares what a host supplies: a lifecycle owner, an Android context and a coroutine context.
 */
package com.netease.cloudmusic.miniui.base

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.CoroutineContext

interface IHost {
    fun getLifecycleOwner(): LifecycleOwner

    fun getContext(): Context

    fun getCoroutineContext(): CoroutineContext
}
