package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.netease.wyclx.R;

/**
 * Region-dependent parts of the game host: localized alert buttons, the exit alert and the
 * run-time permission calls.
 */
public class NationSpecial {
    static {
        System.loadLibrary("Game");
    }

    /**
     * Button texts for the game's alerts, in the system's language once init has run.
     */
    public static String alert_ok = "OK";
    public static String alert_cancel = "Cancel";

    private static Activity sActivity = null;
    private static AlertDialog sExitAlert = null;

    /**
     * One call per permission in a request; granted is false for a denial.
     */
    public native static void OnRequestPermissionsResult(int requestCode, String permission, boolean granted);

    public static void init(Activity activity) {
        sActivity = activity;
        alert_ok = activity.getString(android.R.string.ok);
        alert_cancel = activity.getString(android.R.string.cancel);
    }

    /**
     * Shows and returns the exit alert, in place of one still showing. OK finishes the game
     * activity; Cancel closes it and runs onCancel, which may be null.
     */
    public static AlertDialog onBackPressed(DialogInterface.OnClickListener onCancel) {
        if (sExitAlert != null)
            sExitAlert.dismiss();
        AlertDialog alert = new AlertDialog.Builder(sActivity)
                .setMessage(R.string.messiah_exit_game)
                .setPositiveButton(alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sActivity.finish();
                    }
                })
                .setNegativeButton(alert_cancel, onCancel)
                .create();
        sExitAlert = alert;
        alert.show();
        return alert;
    }

    public static boolean queryPermission(String permission) {
        return ActivityCompat.checkSelfPermission(sActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back through the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(sActivity, new String[] { permission }, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; ++i) {
            OnRequestPermissionsResult(requestCode, permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * The patcher alert takes the place of an exit alert still showing.
     */
    public static void onShowPatcherAlert() {
        if (sExitAlert != null) {
            sExitAlert.dismiss();
            sExitAlert = null;
        }
    }
}
