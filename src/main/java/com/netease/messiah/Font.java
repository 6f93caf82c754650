package com.netease.messiah;

import android.app.Activity;

/**
 * Font module; the engine drives it once initialize has registered the class.
 */
public class Font {
    static {
        System.loadLibrary("Game");
    }

    public Font(Activity activity) {
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
