package com.netease.messiah;

import android.app.Activity;

/**
 * Sharing module; the engine drives it once initialize has registered the class.
 */
public class Social {
    static {
        System.loadLibrary("Game");
    }

    public Social(Activity activity) {
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
