package com.netease.messiah;

import android.app.Activity;

/**
 * Voice chat module; the engine drives it once initialize has registered the class.
 */
public class CCChat {
    static {
        System.loadLibrary("Game");
    }

    public CCChat(Activity activity) {
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
