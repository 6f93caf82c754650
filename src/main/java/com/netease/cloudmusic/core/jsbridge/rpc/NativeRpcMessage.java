package com.netease.cloudmusic.core.jsbridge.rpc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bridge message: a page call "module.method" with its id and params, or a native event.
 */
public class NativeRpcMessage {
    private final String id;
    private final String module;
    private final String method;
    private JSONObject params = new JSONObject();

    private NativeRpcMessage(String id, String module, String method) {
        this.id = id;
        this.module = module;
        this.method = method;
    }

    /**
     * Reads a page message {"id", "method": "module.method", "params"}. The module is everything
     * before the last dot, e.g. "nm.audio.seek" gives "nm.audio" and "seek".
     */
    public static NativeRpcMessage fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        String fullMethod = object.getString("method");
        int dot = fullMethod.lastIndexOf('.');
        String module = dot > 0 ? fullMethod.substring(0, dot) : "";
        NativeRpcMessage message = new NativeRpcMessage(object.optString("id", ""), module,
                fullMethod.substring(dot + 1));
        JSONObject params = object.optJSONObject("params");
        if (params != null) {
            message.setParams(params);
        }
        return message;
    }

    /**
     * An event native sends to the page unasked, e.g. ("nm.audio", "onSeeked", "").
     */
    public static NativeRpcMessage configEvent(String module, String event, String id) {
        return new NativeRpcMessage(id, module, event);
    }

    public String getId() {
        return id;
    }

    public String getModule() {
        return module;
    }

    public String getMethod() {
        return method;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public String getFullMethod() {
        return module + "." + method;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("method", getFullMethod());
        object.put("params", params);
        return object;
    }
}
