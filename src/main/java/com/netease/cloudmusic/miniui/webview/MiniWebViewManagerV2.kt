/*
 * Opens a web page by tag. The player tag starts MiniPlayerActivity directly, and any other tag is
 * sent as a local broadcast for the open activity. Both paths pass the URL under "initial_url",
 * the key WebViewFragment reads when it builds its page.
 */
package com.netease.cloudmusic.miniui.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.netease.cloudmusic.miniui.activity.MiniPlayerActivity

object MiniWebViewManagerV2 {

    private const val TAG_MINI_PLAYER = "miniPlayWebView"

    /**
     * The player tag opens MiniPlayerActivity on the URL; any other tag asks the open activity
     * for a closable container over the player.
     */
    fun showWebView(context: Context, tag: String, url: String) {
        if (tag == TAG_MINI_PLAYER) {
            val intent = Intent(context, MiniPlayerActivity::class.java)
            intent.putExtra("initial_url", url)
            // Starting an activity from a non-Activity context, such as the Application, needs
            // FLAG_ACTIVITY_NEW_TASK or Android throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } else {
            val intent = Intent(MiniPlayerActivity.ACTION_OPEN_WINDOW)
            intent.putExtra(MiniPlayerActivity.EXTRA_TAG, tag)
            intent.putExtra("initial_url", url)
            intent.putExtra("show_close", true)
            // Local broadcasts reach only receivers registered in this process, so with no
            // receiver registered the request is dropped.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
