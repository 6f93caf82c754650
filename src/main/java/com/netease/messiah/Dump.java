/*
 * Gives the engine a string map of device facts: build identity, CPU, locale, screen metrics from
 * the activity's default display and memory from ActivityManager. A new map is built on every
 * call, and numbers are turned into decimal strings. The activity given to the constructor is read
 * on each call, so it needs a window then; initialize only registers the class with native code.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Collects the device facts the engine reports with its logs and crash dumps.
 */
public class Dump {
    static {
        System.loadLibrary("Game");
    }

    private Activity mActivity = null;

    public Dump(Activity activity) {
        mActivity = activity;
    }

    public native static void NativeRegisterClass();

    public void initialize() {
        NativeRegisterClass();
    }

    /**
     * Build, display and memory facts. Display sizes are the real size in pixels, system bars
     * included; memory is in bytes.
     */
    public Map<String, String> getDeviceInfoDict() {
        Map<String, String> dict = new HashMap<String, String>();
        dict.put("manufacturer", Build.MANUFACTURER);
        dict.put("brand", Build.BRAND);
        dict.put("model", Build.MODEL);
        dict.put("device", Build.DEVICE);
        dict.put("os_version", Build.VERSION.RELEASE);
        dict.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        // SUPPORTED_ABIS is in preference order, so the first entry is the primary ABI; an empty
        // list gives an empty string.
        dict.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        // Counts the processors available to the VM at this moment, which can be fewer than the
        // chip has.
        dict.put("cpu_count", String.valueOf(Runtime.getRuntime().availableProcessors()));
        dict.put("locale", Locale.getDefault().toString());

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics needs API 17; e.g. a 1080x2400 screen reports 2400 even while a
        // navigation bar takes part of it.
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        dict.put("screen_width", String.valueOf(dm.widthPixels));
        dict.put("screen_height", String.valueOf(dm.heightPixels));
        dict.put("density_dpi", String.valueOf(dm.densityDpi));

        ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem needs API 16; availMem is a snapshot taken at this call.
        dict.put("total_memory", String.valueOf(mi.totalMem));
        dict.put("available_memory", String.valueOf(mi.availMem));
        return dict;
    }
}
