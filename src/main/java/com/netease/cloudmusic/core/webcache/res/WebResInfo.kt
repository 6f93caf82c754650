package com.netease.cloudmusic.core.webcache.res

/**
 * One kept web resource: its id, the file that holds it and the file's size.
 */
data class WebResInfo(val resID: String, val path: String, val size: Long)
