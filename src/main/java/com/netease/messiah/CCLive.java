package com.netease.messiah;

import android.app.Activity;

/**
 * Live streaming module; the engine drives it once initialize has registered the class.
 */
public class CCLive {
    static {
        System.loadLibrary("Game");
    }

    private Activity mActivity = null;

    public CCLive(Activity activity) {
        mActivity = activity;
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
