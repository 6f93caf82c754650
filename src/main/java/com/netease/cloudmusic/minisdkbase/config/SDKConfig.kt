/*
 * Gathers the SDK's settings through a fluent builder and freezes them into an SDKConfig when
 * build() runs. The constructor copies each value from the builder, so later builder calls don't
 * reach an existing config. Most fields are read-only afterwards, but playStateCallback and
 * cacheDirName are vars and can be changed on the built object.
 */
package com.netease.cloudmusic.minisdkbase.config

import com.netease.cloudmusic.minisdkbase.init.PlayStateCallback
import com.netease.cloudmusic.minisdkbase.init.SDKInitCallback
import com.netease.cloudmusic.minisdkbase.mmkv.MultiProcessSp

class SDKConfig private constructor(builder: Builder) {
    /**
     * Not read from the builder: it starts null on every built config and can only be assigned on
     * the config itself.
     */
    var playStateCallback: PlayStateCallback? = null
    val appId = builder.appId
    val appSecret = builder.appSecret
    val rsaPriKey = builder.rsaPriKey
    val clientType = builder.clientType
    val localPersistentStorage = builder.localPersistentStorage
    val enablePlayer = builder.enablePlayer
    val enableUi = builder.enableUi
    val enablePlayerNativeLog = builder.enablePlayerNativeLog
    val enableSdkLog = builder.enableSdkLog
    var cacheDirName = builder.cacheDirName
    val cacheMaxSize = builder.cacheMaxSize
    val sdkInitCallback = builder.sdkInitCallback
    val extInfo = builder.extInfo

    /**
     * If their methods are never called, the strings stay empty and the four enable flags stay
     * true. cacheDirName stays "miniPlayer", cacheMaxSize stays -1, and the nullable objects stay
     * null. A repeated call keeps the last value.
     */
    class Builder {
        var extInfo: String? = null
            private set
        var localPersistentStorage: MultiProcessSp? = null
            private set
        var playStateCallback: PlayStateCallback? = null
            private set
        var sdkInitCallback: SDKInitCallback? = null
            private set
        var appId: String = ""
            private set
        var appSecret: String = ""
            private set
        var rsaPriKey = ""
            private set
        var clientType: String = ""
            private set
        var enablePlayer = true
            private set
        var enableUi = true
            private set
        var enablePlayerNativeLog = true
            private set
        var enableSdkLog = true
            private set
        var cacheDirName = "miniPlayer"
            private set
        var cacheMaxSize = -1L
            private set

        fun appId(appId: String) = apply { this.appId = appId }
        fun appSecret(appSecret: String) = apply { this.appSecret = appSecret }
        fun rsaPriKey(rsaPriKey: String) = apply { this.rsaPriKey = rsaPriKey }
        fun clientType(clientType: String) = apply { this.clientType = clientType }
        /**
         * Only this method can give the storage a value; without it the built config holds null.
         */
        fun localPersistentStorage(localPersistentStorage: MultiProcessSp) =
            apply { this.localPersistentStorage = localPersistentStorage }

        fun enablePlayer(enablePlayer: Boolean) = apply { this.enablePlayer = enablePlayer }
        fun enableUi(enableUi: Boolean) = apply { this.enableUi = enableUi }
        fun enablePlayerNativeLog(enablePlayerNativeLog: Boolean) =
            apply { this.enablePlayerNativeLog = enablePlayerNativeLog }

        fun enableSdkLog(enableSdkLog: Boolean) = apply { this.enableSdkLog = enableSdkLog }
        fun cacheDirName(cacheDirName: String) = apply { this.cacheDirName = cacheDirName }
        fun cacheMaxSize(cacheMaxSize: Long) = apply { this.cacheMaxSize = cacheMaxSize }
        fun sdkInitCallback(sdkInitCallback: SDKInitCallback) =
            apply { this.sdkInitCallback = sdkInitCallback }

        fun extInfo(extInfo: String) = apply { this.extInfo = extInfo }

        /**
         * Nothing is checked here, so a config builds even with appId, appSecret or clientType
         * left empty.
         */
        fun build() = SDKConfig(this)
    }
}
