/*
 * Keeps the Application so any SDK code can reach a Context without being handed one.
 */
package com.netease.cloudmusic.minisdkbase.utils

import android.app.Application
import android.content.Context

/**
 * The application the SDK was initialised with.
 */
object MiniSDKContext {

    private lateinit var application: Application

    fun attachApplication(application: Application) {
        this.application = application
    }

    /**
     * Throws if called before attachApplication has run.
     */
    fun getAppContext(): Context = application
}
