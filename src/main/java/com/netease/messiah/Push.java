package com.netease.messiah;

import android.app.Activity;

/**
 * Notification module; the engine drives it once initialize has registered the class.
 */
public class Push {
    static {
        System.loadLibrary("Game");
    }

    private Activity mActivity = null;

    public Push(Activity activity) {
        mActivity = activity;
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
