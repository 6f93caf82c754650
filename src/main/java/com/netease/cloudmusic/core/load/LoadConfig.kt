package com.netease.cloudmusic.core.load

/**
 * Settings of LoadManager: the time one download may take.
 */
class LoadConfig private constructor(val timeoutMs: Long) {

    class Builder {
        fun build() = LoadConfig(30_000L)
    }
}
