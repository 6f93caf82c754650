package com.netease.cloudmusic.minisdkbase.network.config

/**
 * The hosts the SDK talks to, set by the app as system properties before its first call:
 * KEY_BASE_URL for the music service, KEY_WEB_RES_URL for web resources.
 */
object CMDomainConfig {

    const val KEY_BASE_URL = "minisdk.baseUrl"
    const val KEY_WEB_RES_URL = "minisdk.webResUrl"

    fun baseUrl(): String =
        System.getProperty(KEY_BASE_URL) ?: throw IllegalStateException("$KEY_BASE_URL is not set")

    /** The web-resource host; without the setting, the given default. */
    fun webResUrl(default: String): String = System.getProperty(KEY_WEB_RES_URL) ?: default
}
