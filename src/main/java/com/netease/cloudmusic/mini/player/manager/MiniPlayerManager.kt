package com.netease.cloudmusic.mini.player.manager

import android.content.Intent
import android.util.Log
import com.netease.cloudmusic.mini.player.meta.MusicInfo
import com.netease.cloudmusic.mini.player.network.IPlayerNetRequest
import com.netease.cloudmusic.mini.player.rpc.PlayMode
import com.netease.cloudmusic.mini.player.rpc.RpcSong
import com.netease.cloudmusic.mini.player.service.PlayService
import com.netease.cloudmusic.miniplayer.PlayControllerProxy
import com.netease.cloudmusic.miniplayer.SongUrlRequest
import com.netease.cloudmusic.minisdk.MiniPlayerSDK
import com.netease.cloudmusic.minisdkbase.bean.MiniPlayerSDKException
import com.netease.cloudmusic.minisdkbase.mmkv.CMSharedPreferences
import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The client side of the player: sends each command to PlayService through
 * GlobalPlayConnectionInfoManager, and takes the service's reports on to the SDK's
 * PlayStateCallback. Also keeps the recent plays and the trial (audition) state.
 */
object MiniPlayerManager {

    private const val TAG = "MiniPlayerManager"
    private const val SP_KEY_RECENT_PLAY = "sp_key_recent_play"
    private const val MAX_RECENT_PLAY = 100

    /** Whether a paid song has played (as a trial) since the last reset. */
    var hasListenVIPSong = false
        private set
    private var reachedSongLimit = false
    private var oneSongLimitId = ""
    private var lastMusicId: String? = null
    private var lastStartLoggedId: String? = null
    private val netRequest: IPlayerNetRequest = SongUrlRequest()

    private fun send(what: Int, arg1: Int = 0, value: Any? = null) {
        GlobalPlayConnectionInfoManager.getInstance().sendMessageToService(what, arg1, 0, value)
    }

    fun play() = send(PlayService.CMD_PLAY)

    fun pause() = send(PlayService.CMD_PAUSE)

    fun stop() = send(PlayService.CMD_STOP)

    fun seek(progress: Int) = send(PlayService.CMD_SEEK, progress)

    fun playNext() = send(PlayService.CMD_NEXT)

    fun playPrev() = send(PlayService.CMD_PREV)

    /** mode is a PlayMode value; an unknown one is not sent. */
    fun setPlayMode(mode: String) {
        val playMode = PlayMode.fromValue(mode)
        if (playMode == null) {
            Log.e(TAG, "unknown play mode $mode")
            return
        }
        send(PlayService.CMD_SET_PLAY_MODE, playMode.code)
    }

    fun setPlayList(intent: Intent) = send(PlayService.CMD_SET_PLAY_LIST, value = intent)

    fun addSongsToPlaylist(intent: Intent) = send(PlayService.CMD_ADD_SONGS, value = intent)

    /**
     * Shows the new state on the playing song at once and sends it to the music service; the
     * server's answer is kept (and given to the player service), a failure puts the old state back.
     */
    fun musicLiked(songId: String, liked: Boolean) {
        val music = GlobalPlayConnectionInfoManager.getInstance().musicInfo?.takeIf { it.id == songId }
        val before = music?.isLiked ?: !liked
        music?.isLiked = liked
        MiniPlayerSDK.sdkScope.launch {
            try {
                val kept = withContext(Dispatchers.IO) { netRequest.likeMusic(songId, liked) }
                music?.isLiked = kept
                send(PlayService.CMD_LIKED, if (kept) 1 else 0, songId)
            } catch (e: Exception) {
                Log.e(TAG, "like $songId failed", e)
                music?.isLiked = before
            }
        }
    }

    /** Stores the song's progress in its recent-play record, if it has one. */
    fun updateRecordPlayInfo(rpcSong: RpcSong?) {
        rpcSong ?: return
        val records = readRecentPlays()
        val at = records.indexOfFirst { it.optString("songId") == rpcSong.id }
        if (at < 0) return
        records[at] = recentPlayRecord(rpcSong, PlayControllerProxy.getInstance().progress.toLong())
        writeRecentPlays(records)
    }

    /** The song becomes the newest recent play, at progress 0; the oldest beyond the limit go. */
    fun addRecentPlayInfo(rpcSong: RpcSong) {
        val records = readRecentPlays()
        records.removeAll { it.optString("songId") == rpcSong.id }
        records.add(0, recentPlayRecord(rpcSong, 0))
        writeRecentPlays(records.take(MAX_RECENT_PLAY))
    }

    /** Newest first: {songId, progress, duration}. */
    fun getRecentPlayInfos(): List<JSONObject> = readRecentPlays()

    private fun recentPlayRecord(rpcSong: RpcSong, progress: Long): JSONObject =
        JSONObject().put("songId", rpcSong.id).put("progress", progress).put("duration", rpcSong.duration)

    private fun readRecentPlays(): MutableList<JSONObject> {
        val stored = CMSharedPreferences.getString(SP_KEY_RECENT_PLAY)
        if (stored.isNullOrEmpty()) return mutableListOf()
        val array = JSONArray(stored)
        return MutableList(array.length()) { array.getJSONObject(it) }
    }

    private fun writeRecentPlays(records: List<JSONObject>) {
        CMSharedPreferences.putString(SP_KEY_RECENT_PLAY, JSONArray(records).toString())
    }

    /** (a trial reached its end, the id of that song) since the last reset. */
    fun getAuditionLimit(): Pair<Boolean, String> = Pair(reachedSongLimit, oneSongLimitId)

    /** Empties the player and forgets the trial state. */
    fun resetPlayer() {
        hasListenVIPSong = false
        reachedSongLimit = false
        oneSongLimitId = ""
        lastMusicId = null
        lastStartLoggedId = null
        send(PlayService.CMD_RESET)
    }

    /** Message 51's song: a new one goes to the SDK's PlayStateCallback. */
    fun processPlayMusicInfo(musicInfo: MusicInfo) {
        if (musicInfo.fee == 1 || musicInfo.freeTrialPrivilege != null) {
            hasListenVIPSong = true
        }
        if (musicInfo.id == lastMusicId) return
        lastMusicId = musicInfo.id
        OAuthConst.sdkConfig.playStateCallback?.onMusicInfo(musicInfo)
    }

    /** Message 100: a trial's end is kept as the audition limit; every error goes to the SDK's callback. */
    fun processSpecialError(code: Int, message: String) {
        Log.e(TAG, "play error $code: $message")
        if (code == PlayService.ERROR_TRIAL_END) {
            reachedSongLimit = true
            oneSongLimitId = GlobalPlayConnectionInfoManager.getInstance().curMusicInfoId
        }
        OAuthConst.sdkConfig.sdkInitCallback?.onError(ERROR(MiniPlayerSDKException(message), code, message))
    }

    /**
     * Message 5226: the state goes to the SDK's PlayStateCallback. A song's first start is logged;
     * a pause, a stop or the next song's loading keeps its progress in the recent plays.
     */
    fun processPlayState(state: Int) {
        OAuthConst.sdkConfig.playStateCallback?.onStateChange(state)
        val music = GlobalPlayConnectionInfoManager.getInstance().musicInfo ?: return
        if (state == PlayService.STATE_PLAYING && music.id != lastStartLoggedId) {
            lastStartLoggedId = music.id
            PlayerBiLog.logStartPlay(music)
        } else if (state != PlayService.STATE_PLAYING) {
            updateRecordPlayInfo(RpcSong.from(music))
        }
    }
}
