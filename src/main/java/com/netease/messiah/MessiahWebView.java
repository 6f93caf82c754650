package com.netease.messiah;

import android.app.Activity;

/**
 * In-game web page module; the engine drives it once initialize has registered the class.
 */
public class MessiahWebView {
    static {
        System.loadLibrary("Game");
    }

    public MessiahWebView(Activity activity) {
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
