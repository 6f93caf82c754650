// Stand-in for the login/pay channel SDK: it signs nobody in and bills nothing; it logs the lifecycle calls it receives and asks before leaving on Back.
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class Channel {
    static {
        // Loads the Game library when the class is first used, so NativeRegisterClass can bind.
        System.loadLibrary("Game");
    }

    private static final String TAG = "Messiah Channel";

    /**
     * The activity is accepted but not kept.
     */
    public Channel(Activity activity) {
    }

    public native static void NativeRegisterClass();

    public void preinitialize() {
        Log.d(TAG, "preinitialize");
    }

    public void initialize() {
        Log.d(TAG, "initialize");
        // Only initialize registers the class with native code; preinitialize just logs.
        NativeRegisterClass();
    }

    public void OnPause() {
        Log.d(TAG, "onPause");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes are logged; the result Intent is not.
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged " + hasFocus);
    }

    public void onConfigurationChanged(Configuration config) {
        // orientation is a Configuration constant: 1 for portrait, 2 for landscape.
        Log.d(TAG, "onConfigurationChanged " + config.orientation);
    }

    public void onNewIntent(Intent intent) {
        // getAction may be null, which prints as "null".
        Log.d(TAG, "onNewIntent " + intent.getAction());
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    /**
     * Shows the exit alert; its Cancel closes it.
     */
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Passing null gives Cancel no extra action; OK finishes the activity, and a second Back
        // replaces the alert still showing.
        NationSpecial.onBackPressed(null);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Arrays.toString prints e.g. "[android.permission.CAMERA] [0]", where 0 is
        // PERMISSION_GRANTED and -1 a denial.
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
