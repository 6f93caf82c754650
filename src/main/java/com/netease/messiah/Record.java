package com.netease.messiah;

import android.app.Activity;

/**
 * Screen recording module; the engine drives it once initialize has registered the class.
 */
public class Record {
    static {
        System.loadLibrary("Game");
    }

    public Record(Activity activity) {
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
