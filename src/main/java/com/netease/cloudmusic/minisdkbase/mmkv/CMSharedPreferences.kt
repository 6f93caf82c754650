/*
 * Stores the SDK's strings either in the app's MultiProcessSp or in a private preferences file.
 * Init must run first; before it, reads give null and writes throw IllegalStateException.
 */
package com.netease.cloudmusic.minisdkbase.mmkv

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.netease.cloudmusic.minisdkbase.config.SDKConfig

/**
 * The SDK's key-value store: the config's MultiProcessSp when given, else the app's own
 * preferences file.
 */
object CMSharedPreferences {

    private const val SP_NAME = "cm_mini_sdk"

    private var storage: MultiProcessSp? = null

    fun init(application: Application, config: SDKConfig) {
        // Storage from the config takes priority, and calling init again replaces the earlier
        // choice.
        storage = config.localPersistentStorage
            ?: AppPreferences(application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE))
    }

    fun getString(key: String): String? = storage?.getString(key)

    fun putString(key: String, value: String) {
        checkNotNull(storage) { "CMSharedPreferences.init not called" }.putString(key, value)
    }

    private class AppPreferences(private val sp: SharedPreferences) : MultiProcessSp {
        override fun getString(key: String): String? = sp.getString(key, null)
        /**
         * Apply writes to disk asynchronously.
         */
        override fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()
    }
}
