package com.netease.cloudmusic.core.load

import android.content.Context
import com.netease.cloudmusic.minisdkbase.utils.MiniSDKLogUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Downloads files one at a time on its own thread. A download goes to a temporary file in the
 * app's cache and replaces the destination only when complete.
 */
object LoadManager {

    private const val TAG = "LoadManager"

    private val executor = Executors.newSingleThreadExecutor()
    private lateinit var client: OkHttpClient
    private lateinit var tempDir: File

    fun initialize(context: Context, config: LoadConfig) {
        client = OkHttpClient.Builder().callTimeout(config.timeoutMs, TimeUnit.MILLISECONDS).build()
        tempDir = File(context.cacheDir, "load")
    }

    /** The Future gives true once dest holds the downloaded bytes. */
    fun load(url: String, dest: File): Future<Boolean> = executor.submit(Callable { download(url, dest) })

    private fun download(url: String, dest: File): Boolean {
        val temp = File(tempDir, dest.name + ".tmp")
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    MiniSDKLogUtils.e(TAG, "load $url failed: HTTP ${response.code}")
                    return false
                }
                tempDir.mkdirs()
                temp.outputStream().use { response.body!!.byteStream().copyTo(it) }
            }
            dest.parentFile?.mkdirs()
            return temp.renameTo(dest)
        } catch (e: IOException) {
            MiniSDKLogUtils.e(TAG, "load $url failed", e)
            temp.delete()
            return false
        }
    }
}
