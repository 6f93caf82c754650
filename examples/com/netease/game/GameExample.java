/*
 * Builds MessiahNativeActivity through Robolectric before calling any of its static hooks, then
 * prints each result in turn. The hooks cover device queries, asset and package unpacking, the
 * splash dialog, vibration and permissions. File results are checked by looking for expected paths
 * under getAppFileDirectory. Splash, vibrator and permission results are read back from
 * Robolectric shadows.
 */
package com.netease.game;

import android.os.Vibrator;

import com.netease.messiah.SplashDialog;
import com.netease.wyclx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game activity as the launcher does, then makes the calls the engine makes on it and
 * prints what came back. The engine itself is not here: its native methods do nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() {
        // setup takes the activity through create, start and resume before any static call is
        // made.
        MessiahNativeActivity activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        System.out.println("started: " + activity.getClass().getName() + " finishing=" + activity.isFinishing());
        for (String key : new String[] {"manufacturer", "model", "os_version", "sdk_int", "abi",
                "screen_width", "screen_height", "density_dpi", "total_memory", "unknown"}) {
            // The value is printed in quotes, so an empty string stays visible in the output.
            System.out.println("getDeviceInfo(" + key + ") = \"" + MessiahNativeActivity.getDeviceInfo(key) + "\"");
        }
        System.out.println("getScreenOrientation = " + MessiahNativeActivity.getScreenOrientation());
        System.out.println("getDensityDpi = " + MessiahNativeActivity.getDensityDpi());
        System.out.println("getAppFileDirectory = " + MessiahNativeActivity.getAppFileDirectory());
        System.out.println("getAvailableSize (KiB) = " + MessiahNativeActivity.getAvailableSize());
        System.out.println("getAvailableMemory = " + MessiahNativeActivity.getAvailableMemory());
        System.out.println("isGameInMultiWindowMode = " + MessiahNativeActivity.isGameInMultiWindowMode());

        MessiahNativeActivity.unzipAssets();
        // unzipAssets is checked by the presence of one expected file under the app file
        // directory, not by listing what it wrote.
        File built = new File(MessiahNativeActivity.getAppFileDirectory(), "Engine/Config/Built.version");
        System.out.println("unzipAssets: " + built + " exists=" + built.exists());
        MessiahNativeActivity.unzipPackageFile("Res/init.pak");
        // The unpacked package is expected under LocalData/Patch, keeping its relative path
        // Res/init.pak.
        File pak = new File(MessiahNativeActivity.getAppFileDirectory(), "LocalData/Patch/Res/init.pak");
        System.out.println("unzipPackageFile: " + pak + " exists=" + pak.exists());

        SplashDialog.showSplash(activity, R.drawable.splash, false);
        MessiahNativeActivity.showPatcherHint("Checking for updates", "42%");
        System.out.println("showSplash: showing=" + ShadowDialog.getLatestDialog().isShowing());
        SplashDialog.removeSpalsh();
        // Reads the latest dialog again to see whether removeSpalsh dismissed it.
        System.out.println("removeSpalsh: showing=" + ShadowDialog.getLatestDialog().isShowing());

        // The pattern is passed as space-separated numbers; the shadow Vibrator's recorded pattern
        // shows how they were parsed.
        MessiahNativeActivity.vibrate("0 100 50 100");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Vibrator.class);
        System.out.println("vibrate pattern = " + Arrays.toString(shadowOf(vibrator).getPattern()));

        System.out.println("queryPermission(CAMERA) = " + MessiahNativeActivity.queryPermission("CAMERA"));
        // Robolectric records a permission request instead of showing a prompt, so the names asked
        // for are read from the shadow activity.
        MessiahNativeActivity.requestPermission("CAMERA");
        System.out.println("requestPermission(CAMERA) asked for "
                + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
