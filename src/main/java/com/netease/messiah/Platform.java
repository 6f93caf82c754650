package com.netease.messiah;

import android.app.Activity;

/**
 * Platform events for the engine: unzip results, the patcher UI's buttons and the ambient light.
 */
public class Platform {
    static {
        System.loadLibrary("Game");
    }

    public Platform(Activity activity) {
    }

    public native static void NativeRegisterClass();

    /**
     * success is false when the packaged file could not be copied.
     */
    public native static void OnFileUnzipped(String path, boolean success);

    public native static void OnPatcherRepair();

    public native static void OnCodeScanner();

    /**
     * index is 1 or 2, the button chosen on the switch-patch panel.
     */
    public native static void OnSelectPatch(int index);

    /**
     * 1 for the alert's OK button, 0 for Cancel.
     */
    public native static void OnPatcherAlert(int ok);

    public native static void OnIlluminanceChanged(float lux);

    public void initialize() {
        NativeRegisterClass();
    }

    /**
     * lux is the light sensor's reading.
     */
    public void setIlluminance(float lux) {
        OnIlluminanceChanged(lux);
    }
}
