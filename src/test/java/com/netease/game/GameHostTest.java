package com.netease.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.netease.messiah.RUM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.netease.game.EngineShadows.calls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadows.EnginePlatform.class, EngineShadows.EngineNationSpecial.class,
        EngineShadows.EnginePhoto.class, EngineShadows.EngineInsightAR.class, EngineShadows.EngineFaceCapture.class})
public class GameHostTest {

    private static List<String> channelCalls() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Messiah Channel")) out.add(item.msg);
        return out;
    }

    @Test
    public void startForwardsLifecycleAndBackShowsExitAlert() {
        ActivityController<MessiahNativeActivity> controller = EngineShadows.launch();
        MessiahNativeActivity activity = controller.get();
        assertSame(ReflectionHelpers.getStaticField(MessiahNativeActivity.class, "rum"), RUM.getInstance());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(Arrays.asList("InsightAR resume", "FaceCapture resume"), calls);

        controller.pause().stop().restart().resume().windowFocusChanged(true);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config).newIntent(new Intent("game.open")).saveInstanceState(new Bundle());
        activity.startActivityForResult(new Intent("pay"), 7);
        shadowOf(activity).receiveResult(new Intent("pay"), -1, null);
        activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("preinitialize", "initialize", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume", "onWindowFocusChanged true",
                "onConfigurationChanged 1", "onNewIntent game.open", "onSaveInstanceState", "onActivityResult 7 -1",
                "onRequestPermissionsResult 3 [android.permission.CAMERA] [0]"), channelCalls());
        assertTrue(calls.containsAll(Arrays.asList("InsightAR pause", "FaceCapture pause",
                "OnRequestPermissionsResult 3 android.permission.CAMERA true")));

        // Back: the exit alert; Cancel keeps the game, OK finishes it.
        activity.onBackPressed();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Exit the game?", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(alert.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceQueriesReportTheDevice() {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        // 3 GiB free in 4 KiB blocks is 3145728 KiB.
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 1 << 20, 786432, 786432);
        for (String key : new String[] {"manufacturer", "model", "os_version", "sdk_int", "abi", "cpu_count", "locale",
                "screen_width", "screen_height", "density_dpi", "total_memory", "available_memory"}) {
            assertFalse(key, MessiahNativeActivity.getDeviceInfo(key).isEmpty());
        }
        assertEquals("35", MessiahNativeActivity.getDeviceInfo("sdk_int"));
        assertEquals("", MessiahNativeActivity.getDeviceInfo("no_such_key"));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation,
                MessiahNativeActivity.getScreenOrientation());
        assertEquals(String.valueOf(MessiahNativeActivity.getDensityDpi()), MessiahNativeActivity.getDeviceInfo("density_dpi"));
        assertEquals(3145728, MessiahNativeActivity.getAvailableSize());
        assertTrue(MessiahNativeActivity.getAvailableMemory() >= 0);
        assertFalse(MessiahNativeActivity.isGameInMultiWindowMode());
    }

    private static String locate() {
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
        return MessiahNativeActivity.getAppFileDirectory();
    }

    @Test
    public void appFileDirectoryIsChosenAndStamped() throws Exception {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        File stamp = new File(activity.getFilesDir(), "messiah_app_file_directory");
        String external = activity.getExternalFilesDir(null).getPath();
        assertEquals(external, locate());
        assertEquals(external, new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(external, "LocalData/capture_img").isDirectory());
        // A stamped directory that still exists wins; a stale one is searched again.
        File kept = new File(activity.getCacheDir(), "kept");
        kept.mkdirs();
        Files.write(stamp.toPath(), kept.getPath().getBytes(StandardCharsets.UTF_8));
        assertEquals(kept.getPath(), locate());
        Files.write(stamp.toPath(), "/no/such/dir".getBytes(StandardCharsets.UTF_8));
        assertEquals(external, locate());
        // Removable storage that is not mounted: internal storage.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(activity.getFilesDir().getPath(), locate());
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void assetsAreExtractedByListAndPackageFilesReported() throws Exception {
        EngineShadows.launch();
        File dir = new File(MessiahNativeActivity.getAppFileDirectory());
        MessiahNativeActivity.unzipAssets();
        assertEquals("1.0.0\n", read(new File(dir, "Engine/Config/Built.version")));
        assertFalse(new File(dir, "assets.lst").exists());
        assertFalse(new File(dir, "TotalPackage").exists());

        MessiahNativeActivity.unzipItem("TotalPackage");
        assertEquals("placeholder patch package\n", read(new File(dir, "TotalPackage/Res/init.pak")));

        MessiahNativeActivity.unzipPackageFile("Res/init.pak");
        MessiahNativeActivity.unzipPackageFile("Res/missing.pak");
        assertEquals("placeholder patch package\n", read(new File(dir, "LocalData/Patch/Res/init.pak")));
        assertEquals(Arrays.asList("OnFileUnzipped Res/init.pak true", "OnFileUnzipped Res/missing.pak false"),
                calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void deviceServicesVibrateSaveAndCopy() throws Exception {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        MessiahNativeActivity.vibrate("0  100");
        assertNull(shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getPattern());
        MessiahNativeActivity.vibrate("0 100 50 100");
        org.robolectric.shadows.ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE));
        assertArrayEquals(new long[] {0, 100, 50, 100}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());

        File video = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        MessiahNativeActivity.save_to_album(video.getPath());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(scan.getData().getPath()).toPath()));

        ContentValues values = MessiahNativeActivity.getVideoContentValues(activity, video, 1234L);
        assertEquals("clip.mp4", values.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals(Long.valueOf(3), values.getAsLong(MediaStore.Video.Media.SIZE));
        assertEquals(Long.valueOf(1234), values.getAsLong(MediaStore.Video.Media.DATE_ADDED));

        File copy = new File(activity.getCacheDir(), "a/b/copy.mp4");
        MessiahNativeActivity.copyFile(new File(activity.getCacheDir(), "none").getPath(), copy.getPath());
        assertFalse(copy.exists());
    }

    @Test
    public void permissionKeysMapToPermissionsAndCodes() {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        String[][] table = {{"RECORD", Manifest.permission.RECORD_AUDIO, "0"}, {"STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE, "1"},
                {"LOCATION", Manifest.permission.ACCESS_FINE_LOCATION, "2"}, {"CAMERA", Manifest.permission.CAMERA, "3"},
                {"PHONE", Manifest.permission.READ_PHONE_STATE, "4"}, {Manifest.permission.BODY_SENSORS, Manifest.permission.BODY_SENSORS, "99"}};
        for (String[] row : table) {
            MessiahNativeActivity.requestPermission(row[0]);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(row[0], Integer.parseInt(row[2]), request.requestCode);
            assertArrayEquals(new String[] {row[1]}, request.requestedPermissions);
            assertFalse(MessiahNativeActivity.queryPermission(row[0]));
            shadowOf(activity.getApplication()).grantPermissions(row[1]);
            assertTrue(MessiahNativeActivity.queryPermission(row[0]));
        }
    }

    @Test
    public void lightSensorReachesEngine() {
        ActivityController<MessiahNativeActivity> controller = EngineShadows.launch();
        MessiahNativeActivity activity = controller.get();
        SensorManager sm = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor light = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        ShadowSensorManager shadow = shadowOf(sm);
        assertTrue(shadow.hasListener(activity, light));
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {42f}).build());
        assertTrue(calls.contains("OnIlluminanceChanged 42.0"));
        controller.pause();
        assertFalse(shadow.hasListener(activity));
    }
}
