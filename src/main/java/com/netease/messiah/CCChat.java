package com.netease.messiah;

import android.app.Activity;

/**
 * Voice chat module; the engine drives it once initialize has registered the class.
 */
public class CCChat {
    static {
        System.loadLibrary("Game");
    }

    private Activity mActivity = null;

    public CCChat(Activity activity) {
        mActivity = activity;
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
