package com.netease.cloudmusic.core.webcache.res

import android.content.Context
import android.webkit.WebResourceResponse
import com.netease.cloudmusic.core.load.LoadManager
import com.netease.cloudmusic.core.webcache.WebResConfig
import com.netease.cloudmusic.minisdkbase.network.config.CMDomainConfig
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.Future

/**
 * Keeps web resources on disk under config.path/config.dir, one file per resource id. What is
 * kept survives restarts; getAllResId and getResInfoById answer from the files.
 */
object WebResAgent {

    private var config: WebResConfig? = null
    private var enabled = false
    private var urlMap: Map<String, String> = emptyMap()

    fun init(context: Context, config: WebResConfig, enable: Boolean, cdnUrlMap: Map<String, String>) {
        this.config = config
        this.enabled = enable
        this.urlMap = cdnUrlMap
        resDir()?.mkdirs()
    }

    /**
     * Fetches every mapped resource not kept yet from the web-resource host's res/<id>.
     * Disabled or not initialised: nothing is fetched.
     */
    fun preload(): List<Future<Boolean>> {
        val cfg = config ?: return emptyList()
        if (!enabled) return emptyList()
        val host = CMDomainConfig.webResUrl(cfg.baseUrl)
        return urlMap.values.distinct()
            .map { File(resDir(), it) }
            .filter { !it.exists() }
            .map { LoadManager.load(host + "res/" + it.name, it) }
    }

    fun getAllResId(): List<String> = resDir()?.list()?.sorted() ?: emptyList()

    fun getResInfoById(id: String): WebResInfo? {
        val file = File(resDir() ?: return null, id)
        return if (file.isFile) WebResInfo(id, file.path) else null
    }

    /**
     * The kept resource for a request URL that the map names exactly, or null (load it from the
     * network).
     */
    fun serve(url: String): WebResourceResponse? {
        if (!enabled) return null
        val info = urlMap[url]?.let { getResInfoById(it) } ?: return null
        return WebResourceResponse("text/html", "utf-8", FileInputStream(info.path))
    }

    private fun resDir(): File? = config?.let { File(it.path, it.dir) }
}
