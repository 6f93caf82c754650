// Stand-in for the login/pay channel SDK: it signs nobody in and bills nothing; it logs the lifecycle calls it receives and asks before leaving on Back.
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class Channel {
    static {
        System.loadLibrary("Game");
    }

    private static final String TAG = "Messiah Channel";

    private Activity mActivity = null;
    private AlertDialog mExitAlert = null;

    public Channel(Activity activity) {
        mActivity = activity;
    }

    public native static void NativeRegisterClass();

    /**
     * Logs a call under TAG, e.g. "onActivityResult 7 -1".
     */
    private void receive(String call) {
        Log.d(TAG, call);
    }

    public void preinitialize() {
        receive("preinitialize");
    }

    public void initialize() {
        receive("initialize");
        NativeRegisterClass();
    }

    public void OnPause() {
        receive("onPause");
    }

    public void onStart() {
        receive("onStart");
    }

    public void onRestart() {
        receive("onRestart");
    }

    public void onStop() {
        receive("onStop");
    }

    public void onResume() {
        receive("onResume");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        receive("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        receive("onWindowFocusChanged " + hasFocus);
    }

    public void onConfigurationChanged(Configuration config) {
        receive("onConfigurationChanged " + config.orientation);
    }

    public void onNewIntent(Intent intent) {
        receive("onNewIntent " + intent.getAction());
    }

    public void onSaveInstanceState(Bundle outState) {
        receive("onSaveInstanceState");
    }

    /**
     * Shows the exit alert, replacing one still showing; its Cancel closes it.
     */
    public void onBackPressed() {
        receive("onBackPressed");
        if (mExitAlert != null)
            mExitAlert.dismiss();
        mExitAlert = NationSpecial.onBackPressed(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mExitAlert != null)
                    mExitAlert.dismiss();
                mExitAlert = null;
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        receive("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
