/*
 * Builds one mini player page in code: a transparent WebView over a coloured root, an optional
 * spinner and close button, then the URL load. WebResAgent answers page and resource requests from
 * its cache, and WebViewMonitor is told of navigations, errors, resource origins and the user's
 * exit. The monitor's lifecycle callbacks hide the spinner. Views, monitor and bridge exist from
 * onCreateView until onDestroyView, which releases them and nulls every field.
 */
package com.netease.cloudmusic.miniui.webview

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.netease.cloudmusic.core.jsbridge.JSBridgeDispatcher
import com.netease.cloudmusic.core.rpc.webcontainer.base.WebType
import com.netease.cloudmusic.core.webcache.res.WebResAgent
import com.netease.cloudmusic.core.webview.WebViewMonitor
import com.netease.cloudmusic.core.webview.helper.IWebLifecycleObserver
import com.netease.cloudmusic.miniui.activity.MiniPlayerActivity
import com.netease.cloudmusic.miniui.utils.UiConfigUtils
import com.netease.cloudmusic.miniui.webview.rpc.AudioPlayerHandler

/**
 * A page of the mini player: the web view on "initial_url" with the "nm.audio" bridge and a
 * monitor, an optional close control ("show_close") and loading view ("show_load_view").
 */
class WebViewFragment : Fragment(), IWebLifecycleObserver {

    /**
     * Readable from outside but set only here, and null outside the view's lifetime.
     */
    var webView: WebView? = null
        private set
    private var monitor: WebViewMonitor? = null
    private var dispatcher: JSBridgeDispatcher? = null
    private var loadView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = arguments ?: Bundle()
        // Without an "initial_url" argument the page is the player page from UiConfigUtils.
        val url = args.getString("initial_url") ?: UiConfigUtils.loadUrl
        // The fragment tag names the page to the monitor and in hide broadcasts; an untagged
        // fragment uses the empty string.
        val pageTag = tag ?: ""
        val root = FrameLayout(context)
        root.setBackgroundColor(args.getInt("window_background_color", Color.TRANSPARENT))

        val web = WebView(context)
        web.setBackgroundColor(Color.TRANSPARENT)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        root.addView(web, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // A page kept by WebResAgent loads fast, from disk.
        val fastLoad = WebResAgent.serve(url)?.also { it.data.close() } != null
        // The cache probe above only decides fastLoad; the real page request passes through
        // MonitorClient.shouldInterceptRequest again.
        val webMonitor = WebViewMonitor(url, web, "miniPlayer", pageTag, fastLoad, pageTag, emptyMap())
        webMonitor.setWebLifecycleObserver(this)
        val bridge = JSBridgeDispatcher(web, WebType.H5)
        // Page scripts reach the player through AudioPlayerHandler, registered under its
        // PLAY_MODULE name.
        bridge.registerModule(AudioPlayerHandler.PLAY_MODULE, AudioPlayerHandler(bridge))
        web.webViewClient = MonitorClient(webMonitor)

        if (args.getBoolean("show_load_view", true)) {
            val progress = ProgressBar(context)
            root.addView(progress, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            loadView = progress
        }
        if (args.getBoolean("show_close", false)) {
            val close = TextView(context)
            close.text = "\u2715"
            close.textSize = 20f
            close.setTextColor(Color.WHITE)
            close.setPadding(24, 24, 24, 24)
            // The button does not remove the fragment itself; it asks MiniPlayerActivity to hide
            // the window carrying this tag.
            close.setOnClickListener { sendHide(pageTag) }
            root.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }

        webView = web
        monitor = webMonitor
        dispatcher = bridge
        // The client and bridge are in place before loadUrl, so the first request already goes
        // through MonitorClient.
        web.loadUrl(url)
        return root
    }

    private fun sendHide(pageTag: String) {
        val intent = Intent(MiniPlayerActivity.ACTION_HIDE_WINDOW)
        intent.putExtra(MiniPlayerActivity.EXTRA_TAG, pageTag)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    // The loading view goes once the page is ready, loaded or failed.
    override fun onLifecycleChange(state: Int, errorMessage: String, errorType: String) {
        // Any of bits 2, 4 or 8 hides the spinner; e.g. state 6 gives 6 and 14 = 6, nonzero, while
        // state 1 or 16 gives 0 and leaves it showing.
        if (state and (2 or 4 or 8) != 0) {
            loadView?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        // The monitor hears of the exit before the bridge and WebView it watches are torn down.
        monitor?.onUserExit()
        dispatcher?.release()
        // A destroyed WebView must not be used again, which is why every field is nulled below.
        webView?.destroy()
        monitor = null
        dispatcher = null
        webView = null
        loadView = null
        super.onDestroyView()
    }

    private class MonitorClient(private val monitor: WebViewMonitor) : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            monitor.onNavigate(url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // The monitor's script is injected anew after every finished page load.
            monitor.injectMonitorScript(view)
        }

        // Called for main-frame errors only.
        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            monitor.onLoadError(errorCode, description)
        }

        // A resource WebResAgent serves from its cache is recorded as not from the network.
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // A request without a URL is left to the WebView's own loading.
            val resUrl = request?.url?.toString() ?: return null
            val response = WebResAgent.serve(resUrl)
            monitor.recordResource(resUrl, response == null)
            // WebView calls this off the main thread; returning null lets it fetch the resource
            // itself.
            return response
        }
    }
}
