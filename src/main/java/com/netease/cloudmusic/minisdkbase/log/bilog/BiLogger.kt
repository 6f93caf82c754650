package com.netease.cloudmusic.minisdkbase.log.bilog

import com.netease.cloudmusic.mini.player.meta.MusicInfo
import com.netease.cloudmusic.minisdkbase.network.retrofit.ApiResult
import com.netease.cloudmusic.minisdkbase.network.retrofit.CMRetrofitRelease2
import com.netease.cloudmusic.minisdkbase.network.retrofit.apiCall
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.io.IOException

/**
 * The SDK's behaviour log: each record is an action and a JSON content, uploaded to the music
 * service (logBi, logPlay).
 */
object BiLogger {

    /** Built on each use, so it follows the current domain. */
    val logApi: LogApi
        get() = LogApi(CMRetrofitRelease2().create(LogService::class.java))

    /** The play record: the action, the song's facts, then the caller's params. */
    fun buildContentForMusicInfo(action: String, musicInfo: MusicInfo, params: HashMap<String, Any>): String {
        val content = JSONObject()
        content.put("action", action)
        content.put("resourceid", musicInfo.id)
        content.put("name", musicInfo.name)
        content.put("duration", musicInfo.duration)
        content.put("fee", musicInfo.fee)
        content.put("bitrate", musicInfo.currentBitRate)
        content.put("trial", musicInfo.freeTrialPrivilege != null)
        for ((key, value) in params) {
            content.put(key, value)
        }
        return content.toString()
    }
}

interface LogService {
    @FormUrlEncoded
    @POST("api/log/upload")
    suspend fun upload(@Field("action") action: String, @Field("content") content: String): ApiResult<Any>
}

class LogApi(private val service: LogService) {

    /** Uploads one record; a failed upload throws. */
    suspend fun logBi(action: String, content: String) {
        val result = apiCall { service.upload(action, content) }
        if (!result.isSuccess()) {
            throw IOException("log upload failed: $result")
        }
    }
}
