/*
 * Holds one enter-log record: resource, play and action types, login state and resource id. The
 * companion's constants are the usual values for these fields.
 */
package com.netease.cloudmusic.minisdkbase.log.bilog

data class EnterLogEntity(
    val resourcetype: String,
    var playtype: String,
    var logintype: Int,// 1 登录态，0未登录状态
    var actiontype: String,
    var resourceid: String
) {
    companion object {
        const val ENTER_ACTION_TYPE_IMPRESS = "impress"
        const val ENTER_ACTION_TYPE_CLICK = "click"
        const val ENTER_PLAY_TYPE_PLAY = "play"
        const val ENTER_PLAY_TYPE_PAUSE = "pause"
        const val ENTER_RESOURCE_TYPE_SONG = "song"
        const val ENTER_LOGIN_TYPE_UN_LOGGING = 0
        const val ENTER_LOGIN_TYPE_LOGGING = 1
    }
}
