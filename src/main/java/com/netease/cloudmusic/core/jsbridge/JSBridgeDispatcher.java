package com.netease.cloudmusic.core.jsbridge;

import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcMessage;
import com.netease.cloudmusic.core.jsbridge.rpc.NativeRpcResult;
import com.netease.cloudmusic.core.jsbridge.rpc.handler.base.RpcModuleHandler;
import com.netease.cloudmusic.core.rpc.webcontainer.base.WebType;
import com.netease.cloudmusic.minisdkbase.utils.thread.MiniPlayerThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Joins a page and its module handlers. The page calls window.NativeRpcBridge.postMessage(json)
 * with {"id", "method": "module.method", "params"}; results go back to window.onNativeRpcResult
 * and events to window.onNativeRpcEvent.
 */
public class JSBridgeDispatcher {
    private static final String TAG = "JSBridgeDispatcher";
    public static final String JS_INTERFACE_NAME = "NativeRpcBridge";
    private static final String JS_RESULT_FUNCTION = "onNativeRpcResult";
    private static final String JS_EVENT_FUNCTION = "onNativeRpcEvent";

    private final WebView webView;
    private final WebType webType;
    private final Map<String, RpcModuleHandler> modules = new ConcurrentHashMap<>();
    private volatile boolean released = false;

    public JSBridgeDispatcher(WebView webView, WebType webType) {
        this.webView = webView;
        this.webType = webType;
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
    }

    public void registerModule(String module, RpcModuleHandler handler) {
        modules.put(module, handler);
    }

    /**
     * Called by the page. A message for an unknown module gets 404; unreadable JSON has no id to
     * answer and is only logged.
     */
    @JavascriptInterface
    public void postMessage(String json) {
        NativeRpcMessage message;
        try {
            message = NativeRpcMessage.fromJson(json);
        } catch (JSONException e) {
            Log.e(TAG, "bad message: " + json, e);
            return;
        }
        RpcModuleHandler handler = modules.get(message.getModule());
        if (handler == null) {
            callbackResult(NativeRpcResult.configError(message, RpcModuleHandler.CODE_NOT_FOUND));
            return;
        }
        handler.handle(message, webType);
    }

    public void callbackResult(NativeRpcResult result) {
        try {
            evaluate(JS_RESULT_FUNCTION, result.toJson());
        } catch (JSONException e) {
            Log.e(TAG, "callbackResult", e);
        }
    }

    public void dispatchEvent(NativeRpcMessage message) {
        try {
            evaluate(JS_EVENT_FUNCTION, message.toJson());
        } catch (JSONException e) {
            Log.e(TAG, "dispatchEvent", e);
        }
    }

    /**
     * The web view is used on the main thread only; calls from other threads are posted to it.
     */
    private void evaluate(String function, JSONObject json) {
        String script = "window." + function + " && window." + function + "(" + json + ")";
        Runnable r = () -> {
            if (!released) {
                webView.evaluateJavascript(script, null);
            }
        };
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            MiniPlayerThreadPool.postonUI(r);
        }
    }

    /**
     * Releases every module and stops answering the page.
     */
    public void release() {
        released = true;
        webView.removeJavascriptInterface(JS_INTERFACE_NAME);
        for (RpcModuleHandler handler : modules.values()) {
            handler.release();
        }
        modules.clear();
    }
}
