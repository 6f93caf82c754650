package com.netease.cloudmusic.core.jsbridge.rpc.handler.base;

import com.netease.cloudmusic.core.jsbridge.JSBridgeDispatcher;
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcMessage;
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcResult;
import com.netease.cloudmusic.core.rpc.webcontainer.base.WebType;

/**
 * Handles one method of a module, e.g. "seek" of "nm.audio".
 */
public abstract class RpcInnerHandler {
    protected JSBridgeDispatcher mDispatcher;

    public RpcInnerHandler(JSBridgeDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public abstract void handleInner(NativeRpcMessage rpcMessage);

    public abstract boolean supportWebType(WebType webType);

    /**
     * Runs the message only for a page kind this method supports; any other gets 403.
     */
    public void handle(NativeRpcMessage rpcMessage, WebType webType) {
        if (supportWebType(webType)) {
            handleInner(rpcMessage);
        } else {
            mDispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, RpcModuleHandler.CODE_UNSUPPORTED));
        }
    }
}
