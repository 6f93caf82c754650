/*
 * Builds two log records and hands each to BiLogger from a coroutine in the SDK's scope, so the
 * caller never waits on the logger. logEnter packs the play state, login state and current song
 * id, read at the moment of the call, into a JSON string along with enterFrom. logStartPlay sends
 * the song with its list's refer and extraInfo; MiniPlayerManager calls it on a song's first
 * playing state.
 */
package com.netease.cloudmusic.mini.player.manager

import com.netease.cloudmusic.mini.player.meta.MusicInfo
import com.netease.cloudmusic.miniplayer.PlayControllerProxy
import com.netease.cloudmusic.minisdk.MiniPlayerSDK
import com.netease.cloudmusic.minisdkbase.log.bilog.BiLogger
import com.netease.cloudmusic.minisdkbase.log.bilog.EnterLogEntity
import com.netease.cloudmusic.minisdkbase.log.bilog.logBi
import com.netease.cloudmusic.minisdkbase.log.bilog.logPlay
import com.netease.cloudmusic.minisdkbase.utils.LoginUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The player's log records: entering the player and starting a song.
 */
object PlayerBiLog {

    /**
     * Action names the two records are logged under.
     */
    private const val ACTION_ENTER = "enter"
    private const val ACTION_START_PLAY = "startplay"

    /** The host opened the player from enterFrom; records the song and play state it found. */
    fun logEnter(enterFrom: Int) {
        // The entity only picks the constants; its fields are copied into JSON by hand below, so a
        // field added to it is not logged unless it is also put into content.
        val entity = EnterLogEntity(
            EnterLogEntity.ENTER_RESOURCE_TYPE_SONG,
            if (PlayControllerProxy.getInstance().isPlaying) EnterLogEntity.ENTER_PLAY_TYPE_PLAY else EnterLogEntity.ENTER_PLAY_TYPE_PAUSE,
            if (LoginUtils.isUserLogin()) EnterLogEntity.ENTER_LOGIN_TYPE_LOGGING else EnterLogEntity.ENTER_LOGIN_TYPE_UN_LOGGING,
            EnterLogEntity.ENTER_ACTION_TYPE_IMPRESS,
            GlobalPlayConnectionInfoManager.getInstance().curMusicInfoId
        )
        // Built before the launch, so the record holds the state at call time, not at the time the
        // coroutine runs.
        val content = JSONObject()
            .put("resourcetype", entity.resourcetype)
            .put("playtype", entity.playtype)
            .put("logintype", entity.logintype)
            .put("actiontype", entity.actiontype)
            .put("resourceid", entity.resourceid)
            .put("enterfrom", enterFrom)
            .toString()
        MiniPlayerSDK.sdkScope.launch { BiLogger.logBi(ACTION_ENTER, content) }
    }

    /** A song started; refer and extraInfo are those of its list. */
    fun logStartPlay(musicInfo: MusicInfo) {
        // Null when the list came without source info; both values then go as empty strings, which
        // keeps every value of the non-null Any map set.
        val extra = GlobalPlayConnectionInfoManager.getInstance().playExtraInfo
        val params = hashMapOf<String, Any>(
            "refer" to (extra?.refer ?: ""),
            "extraInfo" to (extra?.extraInfo ?: "")
        )
        MiniPlayerSDK.sdkScope.launch { BiLogger.logPlay(ACTION_START_PLAY, musicInfo, params) }
    }
}
