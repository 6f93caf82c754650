package com.netease.cloudmusic.minisdkbase.network.retrofit

/**
 * An SDK error: the cause, the SDK's error code, a message and, when a server answered, the
 * server's own code.
 */
data class ERROR(
    val error: Throwable?,
    val errorCode: Int,
    val message: String?,
    val code: Int? = null
)
