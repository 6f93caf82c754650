package com.netease.messiah;

import android.app.Activity;

/**
 * Notification module; the engine drives it once initialize has registered the class.
 */
public class Push {
    static {
        System.loadLibrary("Game");
    }

    public Push(Activity activity) {
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
