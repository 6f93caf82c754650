package com.netease.messiah;

import android.app.Activity;

/**
 * Face capture module; the engine drives it once initialize has registered the class, and is told when the
 * activity pauses and resumes.
 */
public class FaceCapture {
    static {
        System.loadLibrary("Game");
    }

    public FaceCapture(Activity activity) {
    }

    public native static void NativeRegisterClass();

    public native static void NativeOnPause();

    public native static void NativeOnResume();

    public void initialize() {
        NativeRegisterClass();
    }

    public void onPause() {
        NativeOnPause();
    }

    public void onResume() {
        NativeOnResume();
    }
}
