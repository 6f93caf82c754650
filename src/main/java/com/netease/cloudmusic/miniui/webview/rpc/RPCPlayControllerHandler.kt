/*
 * Abstract base for JS-bridge RPC handlers tied to playback, which passes each incoming RPC
 * message straight to realHandleInner, leaving subclasses to implement it and supply an
 * RPCPlayManager.
 */
package com.netease.cloudmusic.miniui.webview.rpc

import com.netease.cloudmusic.core.jsbridge.JSBridgeDispatcher
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcMessage
import com.netease.cloudmusic.core.jsbridge.rpc.handler.base.RpcInnerHandler
import com.netease.cloudmusic.mini.player.rpc.RPCPlayManager

abstract class RPCPlayControllerHandler(dispatcher: JSBridgeDispatcher) : RpcInnerHandler(dispatcher) {
    companion object {
        const val POLLING_TIME = 10
    }

    /**
     * Adds no logic of its own, so any validation or dispatch belongs in realHandleInner.
     */
    override fun handleInner(rpcMessage: NativeRpcMessage) {
        realHandleInner(rpcMessage)
    }

    abstract fun realHandleInner(rpcMessage: NativeRpcMessage)

    abstract val rpcPlayManager: RPCPlayManager
}
