/*
 * Bridges the web page's "nm.audio" RPC calls to the native mini player and pushes player events
 * back to the page. Each method name is registered to an inner handler class, and each handler
 * reads the message's JSON params, calls MiniPlayerManager or reads from rpcPlayManager, and
 * answers through the dispatcher with success or an error code (400 for bad values, 500 for
 * missing fields or JSON failures). In the other direction, playEventCallback is registered with
 * rpcPlayManager when the handler is built, and it turns player events into "nm.audio" events
 * through dispatchEvent. The callback is removed again in release, so events stop reaching the
 * page after that call.
 */
package com.netease.cloudmusic.miniui.webview.rpc

import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.netease.cloudmusic.core.jsbridge.JSBridgeDispatcher
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcMessage
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcResult
import com.netease.cloudmusic.core.jsbridge.rpc.handler.base.RpcInnerHandler
import com.netease.cloudmusic.core.jsbridge.rpc.handler.base.RpcModuleHandler
import com.netease.cloudmusic.core.rpc.webcontainer.base.WebType
import com.netease.cloudmusic.mini.player.manager.MiniPlayerManager
import com.netease.cloudmusic.mini.player.rpc.PlayEventCallback
import com.netease.cloudmusic.mini.player.rpc.PlayMode
import com.netease.cloudmusic.mini.player.rpc.PlayState
import com.netease.cloudmusic.mini.player.rpc.PlayerType
import com.netease.cloudmusic.mini.player.rpc.RPCPlayManager
import com.netease.cloudmusic.mini.player.rpc.RPCPlayManagerFactory
import com.netease.cloudmusic.mini.player.rpc.RpcSong
import com.netease.cloudmusic.mini.player.rpc.mapRPCSongToJson
import com.netease.cloudmusic.mini.player.rpc.mapRpcPlayType
import com.netease.cloudmusic.minisdkbase.user.Session

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 *  描述：实现和播放器相关的RPC接口
 */
class AudioPlayerHandler(dispatcher: JSBridgeDispatcher) : RpcModuleHandler(dispatcher) {
    /**
     * PLAY_MODULE is the module every outgoing event is tagged with; the ON_* names are the event
     * names the page listens for, and the other names are RPC method keys used in initHandler.
     */
    companion object {
        const val PLAY_MODULE = "nm.audio"
        const val ON_BUFFER_UPDATE = "onBufferUpdate";
        const val ON_CAN_PLAY = "onCanPlay";
        const val ON_ERROR = "onError";
        const val ON_PLAY_STATE_CHANGED = "onPlayStateChanged";
        const val ON_SEEKED = "onSeeked";
        const val ON_TIME_UPDATE = "onTimeUpdate";
        const val ON_SONG_CHANGED = "onSongChanged";

        const val ADD_SONGS_TO_PLAYLIST = "addSongsToPlayList"
        const val FREE_TRAIL = "freeTrial"
        const val RESET_PLAYER = "resetPlayer"
        const val GET_PLAY_STATE = "playState"
        const val SET_LIKED = "setLiked"

        const val SET_PLAYER_MODE = "setPlayMode";
        const val GET_PLAYER_MODE = "playMode";
        const val SET_PLAY_SCENE = "setPlayScene";
        const val GET_PLAY_SCENE = "playScene";

        private val TAG = AudioPlayerHandler::class.simpleName

    }

    /**
     * Maps each RPC method name to the inner class that serves it; the base class looks up the
     * class by the name in an incoming message. Reusing a key replaces the earlier entry, so each
     * name can have only one handler.
     */
    override fun initHandler() {
        mHandlerClassMap["setupIds"] = SetUpIdsHandler::class.java
        mHandlerClassMap["info"] = InfoHandler::class.java
        mHandlerClassMap["play"] = PlayHandler::class.java
        mHandlerClassMap["pause"] = PauseHandler::class.java
        mHandlerClassMap["stop"] = StopHandler::class.java
        mHandlerClassMap["seek"] = SeekHandler::class.java
        mHandlerClassMap["nextTrack"] = NextTrackHandler::class.java
        mHandlerClassMap["previousTrack"] = PrevTrackHandler::class.java
        mHandlerClassMap[SET_PLAYER_MODE] = SetPlayerModeHandler::class.java
        mHandlerClassMap[GET_PLAYER_MODE] = GetPlayerModeHandler::class.java
        mHandlerClassMap[SET_PLAY_SCENE] = SetPlaySceneHandler::class.java
        mHandlerClassMap[GET_PLAY_SCENE] = GetPlaySceneHandler::class.java
        mHandlerClassMap[ADD_SONGS_TO_PLAYLIST] = AddSongsToPlayListHandler::class.java
        mHandlerClassMap[GET_PLAY_STATE] = GetPlayStateHandler::class.java
        mHandlerClassMap[SET_LIKED] = SetLikedHandler::class.java
        mHandlerClassMap["getRecentPlay"] = GetRecentPlayInnerHandler::class.java
        mHandlerClassMap[FREE_TRAIL] = GetFreeTrailHandler::class.java
        mHandlerClassMap[RESET_PLAYER] = ResetPlayerHandler::class.java
    }


    /**
     * Only H5 containers get this module; every inner handler repeats the same check for its own
     * method.
     */
    override fun supportWebType(webType: WebType): Boolean {
        return webType == WebType.H5
    }


    /**
     * Unregisters the same callback instance that was passed to RPCPlayManagerFactory.init, so no
     * player events are dispatched through this handler after release.
     */
    override fun release() {
        super.release()
        rpcPlayManager.removePlayEventCallback(playEventCallback)
    }

    /**
     * Receives player events and forwards the ones the page needs as events: state, song change,
     * progress, buffer, errors, seek completion and prepared. The rest are only logged.
     */
    private val playEventCallback: PlayEventCallback = object : PlayEventCallback {
        override fun onPlayStateChange(playState: PlayState) {
            callbackPlayState(playState.value)
        }

        override fun onSongChange(rpcSong: RpcSong) {
            callbackSong(rpcSong)
        }

        // Only logged; no event reaches the page for this callback or for the next-song, playlist,
        // rate and mode changes below.
        override fun onSongSwitch(rpcSong: RpcSong) {
            Log.i(TAG, "onSongSwitch")
        }

        override fun onProgressChange(progress: Long) {
            callbackPosition(progress);
        }

        override fun onBufferChange(songId: String, progress: Float) {
            callbackBuffer(songId, progress)
        }

        override fun onPlayError(errorCode: Int, errorMessage: String, musicId: String, byUser: Boolean) {
            callbackError(errorCode, errorMessage, musicId, byUser);
        }

        // The seek position is dropped; the page gets only the id of the song in ON_SEEKED.
        override fun onSeekComplete(pos: Int, songId: String) {
            callbackSeekComplete(songId);
        }

        override fun onNextSongChange(rpcSong: RpcSong) {
            Log.i(TAG, "onNextSongChange")
        }

        override fun onPlayListChanged() {
            Log.i(TAG, "onPlayListChanged")
        }

        override fun onRateChanged(rate: Float) {
            Log.i(TAG, "onRateChanged")
        }

        override fun onModeChange(playMode: PlayMode) {
            Log.i(TAG, "onModeChange")
        }

        // The page is told first that the song can play, then the song is stored as a recent play,
        // which GetRecentPlayInnerHandler later reads back through getRecentPlayInfos.
        override fun onPrepared(rpcSong: RpcSong) {
            callbackCanPlay(rpcSong)

            //存最近播放
            MiniPlayerManager.addRecentPlayInfo(rpcSong)
        }
    }

    /**
     * Must stay declared after playEventCallback: Kotlin runs property initializers in declaration
     * order, so moving this line above would pass a callback that is not yet set.
     */
    val rpcPlayManager:RPCPlayManager = RPCPlayManagerFactory.init(playEventCallback);

    private fun generateSongRPCMsg(rpcSong: RpcSong): JSONObject {
        return mapRPCSongToJson(rpcSong);
    }

    /**
     * Copies each element in index order into a new list, which SetUpIdsHandler and
     * AddSongsToPlayListHandler put into an Intent as "music_ids". A JSONException from getString
     * is thrown to the caller, where catchJson turns it into a 500 answer.
     */
    @Throws(JSONException::class)
    fun convertJsonArrayToList(jsonArray: JSONArray): java.util.ArrayList<String> {
        val myList = java.util.ArrayList<String>()
        val len = jsonArray.length()
        for (i in 0 until len) {
            myList.add(jsonArray.getString(i))
        }
        return myList
    }

    /**
     * Runs task and returns its value; on a JSONException it logs the error, runs error (the
     * handlers use it to send a 500 result) and returns null. Other exception types are not caught
     * here. The handlers use it with Unit tasks and leave early with return@catchJson.
     */
    fun <T> catchJson(task: () -> T, error: () -> Any): T? {
        try {
            return task()
        } catch (e: JSONException) {
            e.printStackTrace()
            Log.e("catchJson", "JSONException e: $e")
            error()
            return null
        }
    }

    fun callbackCanPlay(rpcSong: RpcSong) {
        dispatchEvent(ON_CAN_PLAY, generateSongRPCMsg(rpcSong));
    }

    /**
     * Unlike the other callbacks, any exception while building or dispatching the buffer event is
     * caught and printed here, so it does not propagate back into the player callback.
     */
    fun callbackBuffer(songId: String, bufferPercent: Float) {
        try {
            val params = JSONObject();
            params.put("songId", songId);
            params.put("bufferPercent", bufferPercent);
            dispatchEvent(ON_BUFFER_UPDATE, params);
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    fun callbackSeekComplete(songId: String) {
        val params = JSONObject();
        params.put("id", songId);
        dispatchEvent(ON_SEEKED, params);
    }

    fun callbackSong(rpcSong: RpcSong) {
        dispatchEvent(ON_SONG_CHANGED, generateSongRPCMsg(rpcSong));
    }

    fun callbackPlayState(state: String) {
        val params = JSONObject();
        params.put("state", state);
        dispatchEvent(ON_PLAY_STATE_CHANGED, params);
    }

    fun callbackPosition(progress: Long) {
        val params = JSONObject();
        params.put("progress", progress);
        dispatchEvent(ON_TIME_UPDATE, params);
    }

    /**
     * byUser defaults to false for callers that omit it; the page receives code, message, byUser
     * and songId in one ON_ERROR event.
     */
    fun callbackError(errorCode: Int, errorMessage: String, musicId: String, byUser: Boolean = false) {
        val params = JSONObject();
        params.put("code", errorCode);
        params.put("message", errorMessage);
        params.put("byUser", byUser);
        params.put("songId", musicId);
        dispatchEvent(ON_ERROR, params);
    }

    /**
     * Wraps params in an event message for PLAY_MODULE with the given event name and hands it to
     * the dispatcher; every callback* method funnels through here.
     */
    fun dispatchEvent(event: String, param: JSONObject) {
        val message = NativeRpcMessage.configEvent(PLAY_MODULE, event, "")
        message.setParams(param)
        mDispatcher.dispatchEvent(message)
    }

    /**
     *
     * "nm.audio.setupIds"
    ids: { type: Array },
    refer: { type: String },
    extraInfo: { type: String },
    playSongId: { type: String },
    needPlay: { type: Boolean },
     */
    inner class SetUpIdsHandler(val dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Replaces the play list. A missing or null "ids" and an empty id list both give 400, bad
         * JSON gives 500, and success is answered only after MiniPlayerManager.setPlayList
         * returns.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            catchJson({
                val params = rpcMessage.params;
                if (params.isNull("ids")) {
                    dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 400));
                    return@catchJson;
                }
                // optString gives the array's JSON text, which is parsed again into a JSONArray;
                // text that is not a JSON array makes the constructor throw, and catchJson answers
                // 500. For example, ids ["11","22"] become a list of "11" and "22".
                val idList = convertJsonArrayToList(JSONArray(params.optString("ids")))
                if (idList.isEmpty()) {
                    dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 400));
                    return@catchJson;
                }
                val refer = params.optString("refer", "")
                val extraInfo = params.optString("extraInfo", "")
                val playSongId = params.optString("playSongId", "")
                // needPlay defaults to true, so a caller that leaves it out starts playback;
                // refer, extraInfo and playSongId default to empty strings.
                val needPlay = params.optBoolean("needPlay", true)
                // The Intent is only a carrier of extras for MiniPlayerManager: a LIST player type
                // starting at position 0 with seek target 0, plus the ids and the page-supplied
                // values read above.
                val intent = Intent()
                intent.putExtra("position", 0)
                intent.putExtra("playType", PlayerType.LIST.type)
                intent.putExtra("fromAll", true)
                intent.putExtra("targetToSeek", 0)
                intent.putExtra("music_ids", idList)
                intent.putExtra("song_refer", refer)
                intent.putExtra("song_extra_info", extraInfo)
                intent.putExtra("play_song_id", playSongId)
                intent.putExtra("need_play", needPlay)
                MiniPlayerManager.setPlayList(intent);
                dispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage));
            }, {
                dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 500));
            });
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     *
     * "nm.audio.addSongsToPlayList"
    ids: { type: Array },
    refer: { type: String },
    needPlay: { type: Boolean },
    extraInfo: { type: String },
     */
    inner class AddSongsToPlayListHandler(val dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Same id checks and error codes as SetUpIdsHandler, but the ids are appended through
         * addSongsToPlaylist with only the ids, needPlay (default true), refer and extraInfo; no
         * position, player type or seek target is set.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            catchJson({
                val params = rpcMessage.params;
                if (params.isNull("ids")) {
                    dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 400));
                    return@catchJson;
                }
                val idList = convertJsonArrayToList(JSONArray(params.optString("ids")))
                if (idList.isEmpty()) {
                    dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 400));
                    return@catchJson;
                }
                val needPlay = params.optBoolean("needPlay", true)
                val refer = params.optString("refer", "")
                val extraInfo = params.optString("extraInfo", "")
                val intent = Intent()
                intent.putExtra("music_ids", idList)
                intent.putExtra("need_play", needPlay)
                intent.putExtra("song_refer", refer)
                intent.putExtra("song_extra_info", extraInfo)
                MiniPlayerManager.addSongsToPlaylist(intent)
                dispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage));
            }, {
                dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 500));
            });
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * "nm.audio.info"
     */
    inner class InfoHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Answers with the current song mapped to JSON by mapRPCSongToJson, with the player's
         * current progress added under "progress".
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            val rpcSong = rpcPlayManager.getCurrentSong();
            val curTime = rpcPlayManager.getPlayerProgress();
            val result = mapRPCSongToJson(rpcSong);
            result.put("progress", curTime);
            mDispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage, result));
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * "nm.audio.play"
     */
    inner class PlayHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Calls MiniPlayerManager.play() directly, with no params. Pause, stop, next track,
         * previous track and reset below work the same way with their own manager calls.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            MiniPlayerManager.play();
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * "nm.audio.pause"
     */
    inner class PauseHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        override fun handleInner(rpcMessage: NativeRpcMessage) {
            MiniPlayerManager.pause();
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * "nm.audio.stop"
     */
    inner class StopHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        override fun handleInner(rpcMessage: NativeRpcMessage) {
            MiniPlayerManager.stop();
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * "nm.audio.seek"
     * progress: { type: Number },
     */
    inner class SeekHandler(val dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * A missing or null "progress" gives 500, a negative value gives 400, and a JSON failure
         * gives 500; a value of zero or more seeks and answers success.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            catchJson({
                val params = rpcMessage.params;
                if (params.isNull("progress")) {
                    dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 500));
                    return@catchJson;
                }
                // optDouble falls back to -1.0 when the value cannot be read as a number, so such
                // input takes the 400 branch. A valid value is truncated by toInt before the seek:
                // 12.7 seeks to 12.
                val progress = params.optDouble("progress", -1.0)
                if (progress >= 0) {
                    MiniPlayerManager.seek(progress.toInt());
                    dispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage));
                } else {
                    dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 400));
                }
            }, {
                dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 500));
            });
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * "nm.audio.nextTrack"
     */
    inner class NextTrackHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        override fun handleInner(rpcMessage: NativeRpcMessage) {
            MiniPlayerManager.playNext();
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * "nm.audio.previousTrack"
     */
    inner class PrevTrackHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        override fun handleInner(rpcMessage: NativeRpcMessage) {
            MiniPlayerManager.playPrev();
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * "nm.audio.setPlayMode"
     * mode: { type: String },
     */
    inner class SetPlayerModeHandler(val dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * The mode string is passed unchanged to MiniPlayerManager.setPlayMode; only its presence
         * and emptiness are checked here.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            catchJson({
                val params = rpcMessage.params;
                if (params.isNull("mode")) {
                    dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 500));
                    return@catchJson;
                }
                // An empty string counts as invalid (400), but a missing or null mode has already
                // been answered with 500.
                val mode = params.optString("mode", "");
                if (TextUtils.isEmpty(mode)) {
                    dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 400));
                } else {
                    MiniPlayerManager.setPlayMode(mode);
                    dispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage));
                }
            }, {
                dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 500));
            })
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * "nm.audio.playMode"
     */
    inner class GetPlayerModeHandler(val dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Reads the mode from rpcPlayManager and answers with its value under "mode", the same key
         * setPlayMode reads.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            val mode = rpcPlayManager.playerMode
            val msg = JSONObject();
            msg.put("mode", mode.value);
            mDispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage, msg));
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * SET_PLAY_SCENE "nm.audio.setPlayScene"
     * scene
     */
    inner class SetPlaySceneHandler(val dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * A missing or null "scene" gives 500. Otherwise the scene is mapped to a player type, the
         * play list is reset for that type, and the page gets the scene string it sent back as the
         * result.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            catchJson({
                val params = rpcMessage.params;
                if (params.isNull("scene")) {
                    dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 500));
                    return@catchJson;
                }
                val scene = params.optString("scene", "")
                // mapRpcPlayType turns the page's scene string into the player type put in the
                // "playType" extra; this handler does no check of its own on the scene value.
                val playType = mapRpcPlayType(scene);
                val intent = Intent()
                intent.putExtra("position", 0)
                intent.putExtra("playType", playType)
                intent.putExtra("fromAll", true)
                intent.putExtra("targetToSeek", 0)
                // Unlike SetUpIdsHandler, switching the scene also sets the play mode, always to
                // PlayMode.LOOP.
                intent.putExtra("playMode", PlayMode.LOOP.code)
                MiniPlayerManager.setPlayList(intent);
                val msg = JSONObject();
                msg.put("scene", scene);
                mDispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage, msg));
            }, {
                dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 500));
            })
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * GET_PLAY_SCENE "nm.audio.playScene"
     */
    inner class GetPlaySceneHandler(val dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Answers with the value of the current player type under "scene", the same key
         * SetPlaySceneHandler reads and echoes.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            val playerType = rpcPlayManager.getCurrentPlayerType();
            val msg = JSONObject();
            msg.put("scene", playerType.value);
            mDispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage, msg));
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * GET_PLAY_STATE "nm.audio.playState"
     */
    inner class GetPlayStateHandler(val dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Answers with the value of rpcPlayManager's current state under "state", the same key
         * used by ON_PLAY_STATE_CHANGED events.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            val playerState = rpcPlayManager.playerState
            val msg = JSONObject();
            msg.put("state", playerState.value)
            mDispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage, msg));
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }


    /**
     * SET_LIKED "nm.audio.setLiked"
     * id: { type: String }
     * liked: { type: Boolean }
     */
    inner class SetLikedHandler(val dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Both "id" and "liked" must be present and non-null, otherwise 500; the like flag is
         * passed to musicLiked and success is answered before the stored record is refreshed.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            catchJson({
                val params = rpcMessage.params;
                if (params.isNull("id") || params.isNull("liked")) {
                    dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 500));
                    return@catchJson;
                }
                val songId = params.optString("id")
                val liked = params.optBoolean("liked")
                MiniPlayerManager.musicLiked(songId, liked)
                dispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage));
                // The current song is read after the like call and handed, possibly null, to
                // updateRecordPlayInfo.
                val rpcSong: RpcSong? = rpcPlayManager.currentSong
                MiniPlayerManager.updateRecordPlayInfo(rpcSong)
            }, {
                dispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, 500));
            })
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    /**
     * getRecentPlay
     * return Json：
     * "recentPlays": [
     * {
     * "songId":"1234",
     * "progress":"1000",
     * "duration":"2000"
     * }
     * ]
     */
    inner class GetRecentPlayInnerHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Answers with "recentPlays" holding the stored recent-play objects from MiniPlayerManager
         * in one array.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            val result = JSONObject()
            result.put("recentPlays", transformToJsonArray(MiniPlayerManager.getRecentPlayInfos()))
            mDispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage, result))
        }

        /**
         * JSONArray's collection constructor puts each JSONObject into the array in list order; an
         * empty list gives an empty array.
         */
        private fun transformToJsonArray(rpcSongs: List<JSONObject>): JSONArray {
            return JSONArray(rpcSongs)
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    inner class GetFreeTrailHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Builds the free-trial result from getAuditionLimit: its first value becomes
         * "reachedSongLimit" and its second "oneSongLimitId". The user id and VIP-listen flag are
         * nested under "auditionSong". A JSONException is only logged by catchJson, because the
         * error lambda is empty.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            catchJson({
                val result = JSONObject()
                val auditionLimit = MiniPlayerManager.getAuditionLimit()
                result.put("reachedSongLimit", auditionLimit.first)
                result.put("oneSongLimitId", auditionLimit.second)
                val song = JSONObject()
                // A null user id from Session is sent as an empty string, so "uid" is always
                // present in the result.
                song.put("uid", Session.getUserId() ?: "")
                song.put("hasListenVIPSong", MiniPlayerManager.hasListenVIPSong)
                result.put("auditionSong", song)
                mDispatcher.callbackResult(NativeRpcResult.configSuccess(rpcMessage, result))
            }, {
            })
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }

    inner class ResetPlayerHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {

        /**
         * Calls MiniPlayerManager.resetPlayer with no params read from the message.
         */
        override fun handleInner(rpcMessage: NativeRpcMessage) {
            MiniPlayerManager.resetPlayer()
        }

        override fun supportWebType(webType: WebType): Boolean {
            return webType == WebType.H5
        }
    }
}
