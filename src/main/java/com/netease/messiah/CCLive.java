package com.netease.messiah;

import android.app.Activity;

/**
 * Live streaming module; the engine drives it once initialize has registered the class.
 */
public class CCLive {
    static {
        System.loadLibrary("Game");
    }

    public CCLive(Activity activity) {
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
