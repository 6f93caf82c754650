package com.netease.cloudmusic.minisdkbase.mmkv

/**
 * Storage an app may hand to the SDK (SDKConfig.localPersistentStorage), for example one shared
 * by its processes; CMSharedPreferences then keeps everything there.
 */
interface MultiProcessSp {
    fun getString(key: String): String?
    fun putString(key: String, value: String)
}
