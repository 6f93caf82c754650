package com.netease.cloudmusic.minisdkbase.log.bilog

import com.netease.cloudmusic.mini.player.meta.MusicInfo
import com.netease.cloudmusic.minisdkbase.network.retrofit.ApiResult
import com.netease.cloudmusic.minisdkbase.network.retrofit.CMRetrofitRelease2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Call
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
    fun upload(@Field("action") action: String, @Field("content") content: String): Call<ApiResult<Map<String, Any?>>>
}

class LogApi(private val service: LogService) {

    /** Uploads one record; returns how many the server holds. A failed upload throws. */
    suspend fun logBi(action: String, content: String): Int = withContext(Dispatchers.IO) {
        val response = service.upload(action, content).execute()
        val result = response.body()
        if (!response.isSuccessful || result == null || !result.isSuccess()) {
            throw IOException("log upload failed: HTTP ${response.code()}, ${result?.code} ${result?.message}")
        }
        (result.data?.get("count") as? Number)?.toInt() ?: 0
    }
}
