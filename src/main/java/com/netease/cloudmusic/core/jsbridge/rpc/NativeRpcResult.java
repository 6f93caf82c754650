/*
 * Builds the reply sent back to the page for one message, pairing the message's id and full method
 * with a code and optional data. The factories fix the code: 200 with or without data, or a
 * caller-chosen error code with no data. toJson then yields the object that the dispatcher's
 * callbackResult passes to the page's result function.
 */
package com.netease.cloudmusic.core.jsbridge.rpc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to one page message: its id and method, a code (200 on success) and optional data.
 */
public class NativeRpcResult {
    private static final int CODE_SUCCESS = 200;

    private final NativeRpcMessage message;
    private final int code;
    private final JSONObject data;

    private NativeRpcResult(NativeRpcMessage message, int code, JSONObject data) {
        this.message = message;
        this.code = code;
        this.data = data;
    }

    public static NativeRpcResult configSuccess(NativeRpcMessage message) {
        return new NativeRpcResult(message, CODE_SUCCESS, null);
    }

    public static NativeRpcResult configSuccess(NativeRpcMessage message, JSONObject data) {
        return new NativeRpcResult(message, CODE_SUCCESS, data);
    }

    public static NativeRpcResult configError(NativeRpcMessage message, int code) {
        return new NativeRpcResult(message, code, null);
    }

    public NativeRpcMessage getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", message.getId());
        object.put("method", message.getFullMethod());
        object.put("code", code);
        // Missing data is written as JSON null rather than left out, so every result has the key;
        // e.g. a 404 reply carries "data": null.
        object.put("data", data == null ? JSONObject.NULL : data);
        return object;
    }
}
