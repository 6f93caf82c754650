/*
 * Collects nine device strings through a fluent builder and freezes them into a DeviceInfo when
 * build() runs. Values are copied in the constructor, so later builder calls don't change an
 * existing DeviceInfo. toJson() turns these fixed values into a JSON object.
 */
package com.netease.cloudmusic.minisdkbase.config

import org.json.JSONObject

class DeviceInfo private constructor(builder: Builder) {
    val channel = builder.channel
    val deviceId = builder.deviceId
    val deviceType = builder.deviceType
    val appVer = builder.appVer
    val os = builder.os
    val osVer = builder.osVer
    val brand = builder.brand
    val model = builder.model
    val clientIp = builder.clientIp

    /**
     * Makes a new JSONObject on each call with the nine keys spelled as the properties. A field
     * the builder never set is written as an empty string, not left out.
     */
    fun toJson(): JSONObject {
        val data = JSONObject()
        data.put("channel", channel)
        data.put("deviceId", deviceId)
        data.put("deviceType", deviceType)
        data.put("appVer", appVer)
        data.put("os", os)
        data.put("osVer", osVer)
        data.put("brand", brand)
        data.put("model", model)
        data.put("clientIp", clientIp)
        return data
    }

    /**
     * The setters are private, so the fluent methods are the only way to change a value. Each
     * returns this same builder so calls chain, and a repeated call keeps its last value.
     */
    class Builder {
        var channel = ""
            private set
        var deviceId = ""
            private set
        var deviceType = ""
            private set
        var appVer = ""
            private set
        var os = ""
            private set
        var osVer = ""
            private set
        var brand = ""
            private set
        var model = ""
            private set
        var clientIp = ""
            private set


        fun channel(channel: String) = apply {
            this.channel = channel
        }

        fun deviceId(deviceId: String) = apply {
            this.deviceId = deviceId
        }

        fun deviceType(deviceType: String) = apply {
            this.deviceType = deviceType
        }

        fun appVer(appVer: String) = apply {
            this.appVer = appVer
        }

        fun os(os: String) = apply {
            this.os = os
        }

        fun osVer(osVer: String) = apply {
            this.osVer = osVer
        }

        fun brand(brand: String) = apply {
            this.brand = brand
        }

        fun model(model: String) = apply {
            this.model = model
        }

        fun clientIp(clientIp: String) = apply {
            this.clientIp = clientIp
        }

        fun build() = DeviceInfo(this)
    }
}
