package com.netease.cloudmusic.core.webcache.res

/**
 * One kept web resource: its id and the file that holds it.
 */
data class WebResInfo(val resID: String, val path: String)
