package com.netease.messiah;

import android.app.Activity;

/**
 * Font module; the engine drives it once initialize has registered the class.
 */
public class Font {
    static {
        System.loadLibrary("Game");
    }

    private Activity mActivity = null;

    public Font(Activity activity) {
        mActivity = activity;
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
