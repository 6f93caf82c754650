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
    private var preferences: SharedPreferences? = null

    fun init(application: Application, config: SDKConfig) {
        storage = config.localPersistentStorage
        preferences = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? {
        val sp = storage
        return if (sp != null) sp.getString(key) else preferences?.getString(key, null)
    }

    fun putString(key: String, value: String) {
        val sp = storage
        if (sp != null) {
            sp.putString(key, value)
        } else {
            checkNotNull(preferences) { "CMSharedPreferences.init not called" }.edit().putString(key, value).apply()
        }
    }
}
