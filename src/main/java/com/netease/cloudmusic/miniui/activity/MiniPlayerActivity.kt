/*
 * Hosts full-screen web views as fragments in one container. On create it adds the main web view
 * fragment, then listens for local broadcasts that either add a second common-container web view
 * or hide one. Fragment arguments come from the launching intent or the broadcast intent, falling
 * back to the configured load URL. The soft input mode is pan while only the main view shows and
 * resize while the common container is open.
 */
package com.netease.cloudmusic.miniui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.netease.cloudmusic.minisdk.login.auth.CloudMusicAuthLoginManager
import com.netease.cloudmusic.minisdkbase.user.ProfileHelper
import com.netease.cloudmusic.miniui.R
import com.netease.cloudmusic.miniui.utils.UiConfigUtils
import com.netease.cloudmusic.miniui.webview.WebViewFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MiniPlayerActivity : AppCompatActivity() {

    /**
     * The action strings are matched by the receivers registered in registerReceivers, and
     * EXTRA_TAG carries the fragment tag that a hide broadcast targets.
     */
    companion object {
        const val ACTION_HIDE_WINDOW = "com.miniplayer.hideWindow"
        const val ACTION_OPEN_WINDOW = "com.miniplayer.openWindow"
        const val EXTRA_TAG = "local_broad_extras_tag"
    }

    var fragmentTags = mutableListOf<String>()

    private val hideReceiver = HideReceiver()
    private val openReceiver = OpenReceiver()

    private inner class HideReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val tag = intent.getStringExtra(EXTRA_TAG)
            // Hiding the main web view closes the whole activity, while hiding the common
            // container only removes that fragment and returns the keyboard to pan mode; any other
            // tag is ignored.
            if (tag == "miniPlayWebView") {
                finish()
            } else if (tag == "commonContainerWebView") {
                applySoftInputMode(true)
                removeFragment(tag)
            }
        }
    }

    private inner class OpenReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Resize mode is applied before the container fragment is added, so the window resizes
            // for the keyboard while the new web view is shown.
            applySoftInputMode(false)
            openCommonContainer(intent)
        }
    }

    fun showMiniPlayWebView() {
        // The lookup by tag keeps a second copy from being added, for example when the fragment
        // manager has already restored the fragment during recreation.
        val fragmentByTag = supportFragmentManager.findFragmentByTag("miniPlayWebView")
        if (fragmentByTag == null) {
            val fragment = WebViewFragment()
            fragment.arguments = buildFragmentArguments(intent)
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, "miniPlayWebView")
                .commitAllowingStateLoss()
            fragmentTags.add("miniPlayWebView")
        }
    }

    fun registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(hideReceiver, IntentFilter(ACTION_HIDE_WINDOW))
        LocalBroadcastManager.getInstance(this).registerReceiver(openReceiver, IntentFilter(ACTION_OPEN_WINDOW))
    }

    fun unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openReceiver)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        lockOrientation()
        applySoftInputMode(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mini_player)

        // Receivers are registered only after the main fragment has been requested, so a hide or
        // open broadcast sent before this point is not received.
        showMiniPlayWebView()
        registerReceivers()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivers()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only new intents are checked for a login URL; the intent that created the activity is
        // not passed here.
        handleLoginUrl(intent)
    }

    override fun onResume() {
        super.onResume()
        // This runs in lifecycleScope, so the refresh is cancelled if the activity is destroyed
        // before it finishes.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                ProfileHelper.refreshUserData()
            }
        }
    }

    fun handleLoginUrl(intent: Intent?) {
        // A null intent or an intent without data does nothing; otherwise the whole URI string
        // goes to the auth manager.
        intent?.data?.let {
            val uri = it.toString()
            CloudMusicAuthLoginManager.parseCodeByUrl(uri)
        }
    }

    /**
     * Android 8.0 上不指定屏幕方向，
     * 其余版本固定为横屏（跟随传感器）。
     */
    fun lockOrientation() {
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    fun applySoftInputMode(isMain: Boolean) {
        if (isMain) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    fun openCommonContainer(intent: Intent) {
        val fragmentByTag = supportFragmentManager.findFragmentByTag("commonContainerWebView")
        if (fragmentByTag == null) {
            val fragment = WebViewFragment()
            fragment.arguments = buildFragmentArguments(intent)
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, "commonContainerWebView")
                .commitAllowingStateLoss()
            fragmentTags.add("commonContainerWebView")
        }
    }

    fun buildFragmentArguments(currIntent: Intent): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("show_close", currIntent.getBooleanExtra("show_close", false))

        if (currIntent.hasExtra("window_background_color")) {
            // The color is only copied when the extra is present, so otherwise the fragment gets
            // no color key at all.
            val color = currIntent.getIntExtra("window_background_color", android.R.color.transparent)
            bundle.putInt("window_background_color", color)
        }

        // Example: a broadcast without initial_url gets UiConfigUtils.loadUrl, and show_close
        // defaults to false while show_load_view defaults to true.
        val url = currIntent.getStringExtra("initial_url") ?: UiConfigUtils.loadUrl
        bundle.putString("initial_url", url)

        bundle.putBoolean("show_load_view", currIntent.getBooleanExtra("show_load_view", true))

        return bundle
    }

    fun removeFragment(tag: String?) {
        // A null tag, or a tag with no attached fragment, leaves the fragment manager unchanged.
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        fragment?.let {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
    }
}
