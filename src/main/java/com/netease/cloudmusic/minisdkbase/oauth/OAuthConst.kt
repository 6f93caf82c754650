/*
 * Keeps the SDK credentials in process-wide fields and persists device info as JSON in shared
 * preferences. transConfig copies an SDKConfig into those fields and validates them,
 * initDeviceInfo stores a DeviceInfo, and getDeviceInfo reads it back. Both setters report the
 * outcome as a Triple of success flag, error code and message, with empty strings on success.
 */
package com.netease.cloudmusic.minisdkbase.oauth

import com.netease.cloudmusic.minisdkbase.config.DeviceInfo
import com.netease.cloudmusic.minisdkbase.config.SDKConfig
import com.netease.cloudmusic.minisdkbase.mmkv.CMSharedPreferences
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the SDK credentials and the stored device info.
 */
object OAuthConst {

    /**
     * Set only by transConfig, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sdkConfig: SDKConfig
    /**
     * rsa Private key
     */
    var priKey: String = ""
    /**
     * sdk key
     */
    var appId: String = ""
    /**
     * sdk secret
     */
    var appSecret: String = ""
    /**
     * client type
     */
    var clientType: String = ""

    const val SP_KEY_DEVICE_INFO = "sp_key_device_info"

    internal const val ERROR_CODE_DEVICE_INFO_NULL = "DEVICE_INFO_NULL"
    private const val ERROR_MSG_DEVICE_INFO_NULL = "DeviceInfo could not be null!"
    internal const val ERROR_CODE_APP_INFO_NULL = "APP_INFO_NULL"
    private const val ERROR_MSG_APP_INFO_NULL =
        "AppId，appSecret and priKey could not be null or empty!"
    internal const val ERROR_MSG_UN_SUPPORT_DEVICE = "MiniPlayer need android os not lower than 6.0"
    internal const val ERROR_MSG_UN_SUPPORT_PLAY_COMMAND = "UnSupport play command!"

    /**
     * Rebuilds a DeviceInfo from the stored JSON and returns null when nothing is stored. It
     * throws JSONException if the text is malformed or any of the nine keys is missing.
     */
    @Throws(JSONException::class)
    fun getDeviceInfo(): DeviceInfo? {
        val deviceJson = CMSharedPreferences.getString(SP_KEY_DEVICE_INFO)
        if (!deviceJson.isNullOrEmpty()) {
            val jsonObject: JSONObject = JSONObject(deviceJson)
            return DeviceInfo.Builder()
                .channel(jsonObject.getString("channel"))
                .deviceId(jsonObject.getString("deviceId"))
                .deviceType(jsonObject.getString("deviceType"))
                .appVer(jsonObject.getString("appVer"))
                .os(jsonObject.getString("os"))
                .osVer(jsonObject.getString("osVer"))
                .brand(jsonObject.getString("brand"))
                .model(jsonObject.getString("model"))
                .clientIp(jsonObject.getString("clientIp"))
                .build()
        }
        return null
    }

    fun initDeviceInfo(deviceInfo: DeviceInfo?): Triple<Boolean, String, String> {
        return if (deviceInfo == null) {
            Triple(false, ERROR_CODE_DEVICE_INFO_NULL, ERROR_MSG_DEVICE_INFO_NULL)
        } else {
            // getDeviceInfo expects this JSON to contain all nine keys it reads back.
            CMSharedPreferences.putString(SP_KEY_DEVICE_INFO, deviceInfo.toJson().toString())
            Triple(true, "", "")
        }
    }

    fun transConfig(sdkConfig: SDKConfig): Triple<Boolean, String, String> {
        // The fields are assigned before validation, so even a rejected config replaces the
        // previous credentials.
        this@OAuthConst.sdkConfig = sdkConfig
        priKey = sdkConfig.rsaPriKey
        appId = sdkConfig.appId
        appSecret = sdkConfig.appSecret
        clientType = sdkConfig.clientType
        // Any single blank value fails the whole config. For example, an appSecret of "  " returns
        // APP_INFO_NULL.
        if (appId.isBlank() || appSecret.isBlank() || priKey.isBlank() || clientType.isBlank()) {
            return Triple(false, ERROR_CODE_APP_INFO_NULL, ERROR_MSG_APP_INFO_NULL)
        }
        return Triple(true, "", "")
    }


}
