package com.netease.messiah;

import android.app.Activity;

/**
 * Screen recording module; the engine drives it once initialize has registered the class.
 */
public class Record {
    static {
        System.loadLibrary("Game");
    }

    private Activity mActivity = null;

    public Record(Activity activity) {
        mActivity = activity;
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }
}
