package com.netease.cloudmusic.mini.player.rpc

import com.netease.cloudmusic.mini.player.manager.GlobalPlayConnectionInfoManager

/**
 * The one RPCPlayManager, registered once as a dispatcher of the player's reports.
 */
object RPCPlayManagerFactory {

    private var manager: RPCPlayManager? = null

    /** Adds the callback to the manager, creating and registering the manager on first use. */
    @JvmStatic
    fun init(callback: PlayEventCallback): RPCPlayManager {
        val rpcPlayManager = manager ?: RPCPlayManager().also {
            manager = it
            GlobalPlayConnectionInfoManager.getInstance().addDispatcher(it)
        }
        rpcPlayManager.addPlayEventCallback(callback)
        return rpcPlayManager
    }
}
