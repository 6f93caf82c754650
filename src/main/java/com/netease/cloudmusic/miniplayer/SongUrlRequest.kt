/*
 * Declares the music service's song endpoints as a Retrofit interface and serves the player's song
 * requests through them. Each request makes a new SongApi, runs it synchronously on the caller's
 * thread and passes the answer to unwrap. Unwrap throws IOException for a failed HTTP status, an
 * empty body or a server code it does not count as success. Download skips unwrap and streams the
 * raw audio body into the caller's stream.
 */
package com.netease.cloudmusic.miniplayer

import com.netease.cloudmusic.mini.player.meta.MusicInfo
import com.netease.cloudmusic.mini.player.meta.SongUrlInfo
import com.netease.cloudmusic.mini.player.network.IPlayerNetRequest
import com.netease.cloudmusic.minisdkbase.network.retrofit.ApiResult
import com.netease.cloudmusic.minisdkbase.network.retrofit.CMRetrofitRelease2
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url
import java.io.IOException
import java.io.OutputStream

/**
 * The music service's song calls.
 */
interface SongApi {
    @GET("api/song/detail")
    fun detail(@Query("ids") ids: String): Call<ApiResult<List<MusicInfo>>>

    @GET("api/song/url")
    fun url(@Query("id") id: String, @Query("level") level: Int): Call<ApiResult<SongUrlInfo>>

    @FormUrlEncoded
    @POST("api/song/like")
    fun like(@Field("id") id: String, @Field("like") like: Boolean): Call<ApiResult<Map<String, Any?>>>

    @Streaming
    @GET
    fun media(@Url url: String): Call<ResponseBody>
}

/**
 * The player's network request: song details, play URLs, likes and the audio itself, each a
 * blocking call through the SDK's Retrofit client.
 */
class SongUrlRequest : IPlayerNetRequest {

    /**
     * A new client and service instance is made on every request.
     */
    private fun api(): SongApi = CMRetrofitRelease2().create(SongApi::class.java)

    override fun getMusicInfos(ids: List<String>): List<MusicInfo> {
        val found = unwrap(api().detail(ids.joinToString(",")).execute()).orEmpty()
        // Puts the results in the order of the requested ids and drops ids the server did not
        // return. For example, ids [a, b, c] with an answer [c, a] give [a, c]. A duplicated id
        // yields its song twice, and a null data field gives an empty list.
        return ids.mapNotNull { id -> found.firstOrNull { it.id == id } }
    }

    override fun getSongUrlInfo(id: String, level: Int): SongUrlInfo? =
        unwrap(api().url(id, level).execute())

    override fun likeMusic(id: String, like: Boolean): Boolean =
        unwrap(api().like(id, like).execute())?.get("liked") as? Boolean ?: like

    override fun download(url: String, out: OutputStream) {
        val response = api().media(url).execute()
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            throw IOException("HTTP ${response.code()} for $url")
        }
        // Use closes the body after copying, even on failure; the output stream stays open for the
        // caller.
        body.use { it.byteStream().copyTo(out) }
    }

    /** The answer's data; a failed HTTP call or a server code outside 2xx throws. */
    private fun <T> unwrap(response: Response<ApiResult<T>>): T? {
        val result = response.body()
        if (!response.isSuccessful || result == null) {
            throw IOException("HTTP ${response.code()}")
        }
        if (!result.isSuccess()) {
            throw IOException("${result.code} ${result.message}")
        }
        // Data may be null even on a successful answer, so callers must handle null.
        return result.data
    }
}
