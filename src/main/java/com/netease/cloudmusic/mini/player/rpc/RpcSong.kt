package com.netease.cloudmusic.mini.player.rpc

import com.netease.cloudmusic.mini.player.meta.MusicInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * A song as the page sees it; trialStart and trialEnd are set for a song that plays as a trial.
 */
data class RpcSong(
    val id: String,
    val name: String?,
    val artists: List<String>,
    val album: String?,
    val coverUrl: String?,
    val duration: Long,
    val fee: Int,
    val liked: Boolean,
    val trialStart: Long?,
    val trialEnd: Long?
) {
    companion object {
        @JvmStatic
        fun from(music: MusicInfo): RpcSong {
            val trial = music.freeTrialPrivilege
            return RpcSong(
                music.id, music.name, music.artists.orEmpty(), music.album, music.coverUrl,
                music.duration, music.fee, music.isLiked, trial?.start, trial?.end
            )
        }
    }
}

/** The page's song JSON; no song gives an empty object. */
fun mapRPCSongToJson(rpcSong: RpcSong?): JSONObject {
    val json = JSONObject()
    rpcSong ?: return json
    json.put("id", rpcSong.id)
    json.put("name", rpcSong.name ?: "")
    json.put("artists", JSONArray(rpcSong.artists))
    json.put("album", rpcSong.album ?: "")
    json.put("coverUrl", rpcSong.coverUrl ?: "")
    json.put("duration", rpcSong.duration)
    json.put("fee", rpcSong.fee)
    json.put("liked", rpcSong.liked)
    if (rpcSong.trialStart != null && rpcSong.trialEnd != null) {
        json.put("freeTrial", JSONObject().put("start", rpcSong.trialStart).put("end", rpcSong.trialEnd))
    } else {
        json.put("freeTrial", JSONObject.NULL)
    }
    return json
}

/** The service's play type for a page's play scene. */
fun mapRpcPlayType(scene: String): Int = PlayerType.fromScene(scene).type
