package com.netease.messiah;

import android.app.Activity;

/**
 * Sharing module; the engine drives it once initialize has registered the class.
 */
public class Social {
    static {
        System.loadLibrary("Game");
    }

    private Activity mActivity = null;

    public Social(Activity activity) {
        mActivity = activity;
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
