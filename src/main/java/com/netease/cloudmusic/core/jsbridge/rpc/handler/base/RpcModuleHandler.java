/*
 * Routes a page message within one module. handle checks the page kind, then looks up the method's
 * handler, building it by reflection from the class map and caching it, then passes the message
 * on, where the handler checks the page kind again for itself. The cache lookup and release hold
 * the same lock, so each method's handler is built at most once between clears. release empties
 * only the cache and keeps the class map, so a later message for the same method builds a fresh
 * handler.
 */
package com.netease.cloudmusic.core.jsbridge.rpc.handler.base;

import com.netease.cloudmusic.core.jsbridge.JSBridgeDispatcher;
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcMessage;
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcResult;
import com.netease.cloudmusic.core.rpc.webcontainer.base.WebType;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles one module, e.g. "nm.audio". Subclasses fill mHandlerClassMap (method name to handler
 * class) in initHandler; each handler is built on its first message and kept until release.
 */
public abstract class RpcModuleHandler {
    public static final int CODE_UNSUPPORTED = 403;
    public static final int CODE_NOT_FOUND = 404;

    protected JSBridgeDispatcher mDispatcher;
    protected Map<String, Class<? extends RpcInnerHandler>> mHandlerClassMap = new HashMap<>();
    private final Map<String, RpcInnerHandler> mHandlers = new HashMap<>();

    public RpcModuleHandler(JSBridgeDispatcher dispatcher) {
        mDispatcher = dispatcher;
        // initHandler runs inside the base constructor, before any subclass field initialisers or
        // constructor body, so a subclass's own fields are not yet set when it runs.
        initHandler();
    }

    public abstract void initHandler();

    public abstract boolean supportWebType(WebType webType);

    /**
     * A page kind the module does not support gets 403, an unknown method 404.
     */
    public void handle(NativeRpcMessage rpcMessage, WebType webType) {
        if (!supportWebType(webType)) {
            mDispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, CODE_UNSUPPORTED));
            return;
        }
        RpcInnerHandler handler = getHandler(rpcMessage.getMethod());
        if (handler == null) {
            mDispatcher.callbackResult(NativeRpcResult.configError(rpcMessage, CODE_NOT_FOUND));
            return;
        }
        handler.handle(rpcMessage, webType);
    }

    private synchronized RpcInnerHandler getHandler(String method) {
        RpcInnerHandler handler = mHandlers.get(method);
        if (handler == null) {
            Class<? extends RpcInnerHandler> handlerClass = mHandlerClassMap.get(method);
            if (handlerClass == null) {
                return null;
            }
            handler = newHandler(handlerClass);
            // Only built handlers are cached; a method with no class returns null on every call,
            // which handle turns into a 404.
            mHandlers.put(method, handler);
        }
        return handler;
    }

    /**
     * Handlers are inner classes: the module is the hidden first constructor argument.
     */
    private RpcInnerHandler newHandler(Class<? extends RpcInnerHandler> handlerClass) {
        try {
            Constructor<? extends RpcInnerHandler> constructor =
                    handlerClass.getDeclaredConstructor(handlerClass.getEnclosingClass(), JSBridgeDispatcher.class);
            constructor.setAccessible(true);
            return constructor.newInstance(this, mDispatcher);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is not answered to the page; it leaves handle as an unchecked
            // exception.
            throw new IllegalStateException("Cannot build handler " + handlerClass.getName(), e);
        }
    }

    public synchronized void release() {
        mHandlers.clear();
    }
}
