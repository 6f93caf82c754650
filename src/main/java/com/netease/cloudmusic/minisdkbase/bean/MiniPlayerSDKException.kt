package com.netease.cloudmusic.minisdkbase.bean

/**
 * The cause carried by an ERROR that the SDK itself raises (bad config, unsupported device...).
 */
class MiniPlayerSDKException(message: String) : Exception(message)
