/*
 * Tests the game host activity's static entry points and lifecycle under Robolectric. The engine's
 * native callbacks on Platform, NationSpecial and Photo are replaced by shadows that append a line
 * to the shared calls list. launch resets calls and the two static guards the activity uses to
 * cache the app file directory and device info. It then adds a light sensor, builds and resumes
 * the activity, and resolves the app file directory, so each test sees first-launch state. Tests
 * call the activity's static methods and assert either the resulting Android state (dialogs,
 * permission requests, vibrator, files, broadcasts, logs) or the calls list. Photo flows are
 * driven end to end by pressing the chooser alert, answering the started activity with a JPEG, and
 * then acting as the crop screen.
 */
package com.netease.game;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.TextView;

import com.netease.game.MessiahNativeActivityTest.*;
import com.netease.messiah.*;
import com.netease.wyclx.R;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import static com.netease.game.MessiahNativeActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game host's jobs on the activity as the launcher starts it; the engine's callbacks are recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EnginePlatform.class, EngineNationSpecial.class, EnginePhoto.class, AlbumFromFile.class})
public class MessiahNativeActivityTest {
    // The shadows are static, so they record into this static list. launch clears it and every
    // test begins with launch, so the list holds only the current test's engine callbacks, in
    // order.
    static final List<String> calls = new ArrayList<>();

    static ActivityController<MessiahNativeActivity> launch() {
        calls.clear();
        // These caches live as long as the process; each test stands for a new one.
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "deviceInfoGuard", false);
        SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The sensor is added before the activity is built, so it already exists when the activity
        // looks it up; the light-sensor test depends on this.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ActivityController<MessiahNativeActivity> controller = Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        // Resolving the directory now, with the guard just cleared, chooses and stamps it before
        // the test body runs, so files under it can be read straight away.
        getAppFileDirectory();
        return controller;
    }

    /** Presses a button of the latest alert and lets its click run. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // AlertDialog buttons hand their click and dismissal to a posted message. Without idling,
        // the listener would not have run by the time the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    // Replaces the engine's static callbacks with methods that log their name and arguments into
    // calls; the other shadow classes below work the same way.
    @Implements(Platform.class)
    public static class EnginePlatform {
        @Implementation protected static void OnFileUnzipped(String path, boolean ok) { calls.add("OnFileUnzipped " + path + " " + ok); }
        @Implementation protected static void OnPatcherRepair() { calls.add("OnPatcherRepair"); }
        @Implementation protected static void OnCodeScanner() { calls.add("OnCodeScanner"); }
        @Implementation protected static void OnSelectPatch(int i) { calls.add("OnSelectPatch " + i); }
        @Implementation protected static void OnPatcherAlert(int ok) { calls.add("OnPatcherAlert " + ok); }
        @Implementation protected static void OnIlluminanceChanged(float lux) { calls.add("OnIlluminanceChanged " + lux); }
    }

    @Implements(NationSpecial.class)
    public static class EngineNationSpecial {
        @Implementation protected static void OnRequestPermissionsResult(int code, String permission, boolean granted) {
            calls.add("OnRequestPermissionsResult " + code + " " + permission + " " + granted);
        }
    }

    @Implements(Photo.class)
    public static class EnginePhoto {
        @Implementation protected static void OnGetPhotoPathCallback(String path, int w, int h) { calls.add("photo " + path + " " + w + " " + h); }
        @Implementation protected static void OnGetVideoPathCallback(String path) { calls.add("video " + path); }
    }

    /** Android 15 decodes the file with ImageDecoder, which needs native graphics; BitmapFactory reads it here. */
    @Implements(MediaStore.Images.Media.class)
    public static class AlbumFromFile {
        /**
         * Decodes the file with BitmapFactory and passes the bitmap to the Bitmap overload of
         * insertImage, which this shadow leaves as it is.
         */
        @Implementation protected static String insertImage(ContentResolver cr, String path, String title, String description) {
            return MediaStore.Images.Media.insertImage(cr, android.graphics.BitmapFactory.decodeFile(path), title, description);
        }
    }

    @Test
    public void startForwardsLifecycleAndBackShowsExitAlert() {
        ActivityController<MessiahNativeActivity> controller = launch();
        MessiahNativeActivity activity = controller.get();
        // The activity's static rum field holds the RUM singleton.
        assertSame(ReflectionHelpers.getStaticField(MessiahNativeActivity.class, "rum"), RUM.getInstance());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // Walks the activity through the lifecycle; each step is expected to appear in the channel
        // log below, in the same order.
        controller.pause().stop().restart().resume().windowFocusChanged(true);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        // ORIENTATION_PORTRAIT is 1, which shows up as "onConfigurationChanged 1". The night-mode
        // change keeps that orientation, so it logs 1 again.
        controller.configurationChange(config);
        // A system setting change (night mode) reaches the same activity; recreating it would end the game.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange();
        assertSame(activity, controller.get());
        // Saving to an empty Bundle is logged as onSaveInstanceState.
        controller.newIntent(new Intent("game.open")).saveInstanceState(new Bundle());
        activity.startActivityForResult(new Intent("pay"), 7);
        // Result code -1 is RESULT_OK and the data is null; this is logged as "onActivityResult 7
        // -1".
        shadowOf(activity).receiveResult(new Intent("pay"), -1, null);
        // Grant result 0 is PERMISSION_GRANTED, so the engine is told true.
        activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        List<String> channel = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Messiah Channel")) channel.add(i.msg);
        assertEquals(Arrays.asList("preinitialize", "initialize", "onStart", "onResume", "onPause", "onStop", "onRestart",
                "onStart", "onResume", "onWindowFocusChanged true", "onConfigurationChanged 1", "onConfigurationChanged 1", "onNewIntent game.open",
                "onSaveInstanceState", "onActivityResult 7 -1", "onRequestPermissionsResult 3 [android.permission.CAMERA] [0]"), channel);
        // Of all the steps above, only the permission result reaches the engine through a shadow.
        assertEquals(Arrays.asList("OnRequestPermissionsResult 3 android.permission.CAMERA true"), calls);

        // Back: the exit alert; Cancel keeps the game, OK finishes it.
        activity.onBackPressed();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the game?", shadowOf(alert).getMessage().toString());
        // Cancel dismisses the alert, and the activity keeps running.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(alert.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceQueriesReportTheDevice() {
        MessiahNativeActivity activity = launch().get();
        // 3 GiB free in 4 KiB blocks is 3145728 KiB.
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 1 << 20, 786432, 786432);
        for (String key : new String[] {"manufacturer", "model", "os_version", "abi", "cpu_count", "locale",
                "screen_width", "screen_height", "total_memory", "available_memory"}) {
            // The key doubles as the assertion message, naming the query that came back empty.
            assertFalse(key, getDeviceInfo(key).isEmpty());
        }
        // "35" matches the SDK level this test runs on.
        assertEquals("35", getDeviceInfo("sdk_int"));
        // An unknown key yields an empty string, not null.
        assertEquals("", getDeviceInfo("no_such_key"));
        assertEquals(activity.getResources().getConfiguration().orientation, getScreenOrientation());
        // density_dpi reports the same value as getDensityDpi, as a decimal string.
        assertEquals(String.valueOf(getDensityDpi()), getDeviceInfo("density_dpi"));
        assertEquals(3145728, getAvailableSize());
        assertTrue(getAvailableMemory() >= 0);
        assertFalse(isGameInMultiWindowMode());
    }

    // Clearing the guard makes getAppFileDirectory search again instead of returning its cached
    // value.
    private static String locate() {
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
        return getAppFileDirectory();
    }

    // Reads the whole file and decodes it with the platform default charset, which is enough for
    // the ASCII paths and versions checked here.
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void appFileDirectoryIsChosenAndStamped() throws Exception {
        MessiahNativeActivity activity = launch().get();
        // The stamp file in internal storage records the chosen directory.
        File stamp = new File(activity.getFilesDir(), "messiah_app_file_directory");
        String external = activity.getExternalFilesDir(null).getPath();
        // By default the external files directory is chosen and written to the stamp as the bare
        // path, with no newline. A capture_img folder is created under it.
        assertEquals(external, locate());
        assertEquals(external, read(stamp));
        assertTrue(new File(external, "LocalData/capture_img").isDirectory());
        // A stamped directory that still exists wins; a stale one is searched again.
        File kept = new File(activity.getCacheDir(), "kept");
        kept.mkdirs();
        Files.write(stamp.toPath(), kept.getPath().getBytes());
        assertEquals(kept.getPath(), locate());
        Files.write(stamp.toPath(), "/no/such/dir".getBytes());
        assertEquals(external, locate());
        // Removable storage that is not mounted: internal storage.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The external directory still exists, yet internal storage is returned once removable
        // storage is reported as not mounted.
        assertEquals(activity.getFilesDir().getPath(), locate());
    }

    @Test
    public void assetsAreExtractedByListAndPackageFilesReported() throws Exception {
        launch();
        // The directory was already chosen during launch.
        File dir = new File(getAppFileDirectory());
        // An entry that cannot be written stops the batch with an error logged.
        File blocked = new File(dir, "Engine/Config/Built.version");
        // A directory sitting where the version file should go makes writing that entry fail.
        blocked.mkdirs();
        unzipAssets();
        // The failure is logged at ERROR level instead of being thrown out of unzipAssets.
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("Messiah Native Activity").stream()
                .filter(l -> l.msg.equals("unzip assets failed")).findFirst().get().type);
        blocked.delete();
        // With the obstacle removed, the same call now completes.
        unzipAssets();
        assertEquals("1.0.0\n", read(new File(dir, "Engine/Config/Built.version")));
        // The list file itself is not copied out, and TotalPackage is not part of the listed
        // extraction.
        assertFalse(new File(dir, "assets.lst").exists());
        assertFalse(new File(dir, "TotalPackage").exists());

        // unzipItem extracts a named asset tree on its own.
        unzipItem("TotalPackage");
        assertEquals("placeholder patch package\n", read(new File(dir, "TotalPackage/Res/init.pak")));

        // Copies a file from the extracted TotalPackage into LocalData/Patch and reports the
        // outcome to the engine. A missing file is reported as false instead of raising an
        // exception.
        unzipPackageFile("Res/init.pak");
        unzipPackageFile("Res/missing.pak");
        assertEquals("placeholder patch package\n", read(new File(dir, "LocalData/Patch/Res/init.pak")));
        assertEquals(Arrays.asList("OnFileUnzipped Res/init.pak true", "OnFileUnzipped Res/missing.pak false"), calls);
    }

    @Test
    public void vibrateAndSaveVideo() throws Exception {
        MessiahNativeActivity activity = launch().get();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        // A pattern string containing a doubled space starts no vibration.
        vibrate("0  100");
        assertNull(vibrator.getPattern());
        // Space-separated durations become the long pattern, and a repeat of -1 means it plays
        // once.
        vibrate("0 100 50 100");
        assertArrayEquals(new long[] {0, 100, 50, 100}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());

        File video = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        // A video path is copied into DCIM/Camera as clx_ followed by digits and the mp4
        // extension, and a media-scanner broadcast names the copy.
        save_to_album(video.getPath());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(scan.getData().getPath().matches(".*/DCIM/Camera/clx_\\d+\\.mp4"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(scan.getData().getPath()).toPath()));
    }

    @Test
    public void permissionKeysMapToPermissionsAndCodes() {
        MessiahNativeActivity activity = launch().get();
        // Each row holds a key, a permission suffix and the expected request code. The last row
        // passes a full permission name as the key and expects request code 99.
        String[][] table = {{"RECORD", "RECORD_AUDIO", "0"}, {"STORAGE", "WRITE_EXTERNAL_STORAGE", "1"},
                {"LOCATION", "ACCESS_FINE_LOCATION", "2"}, {"CAMERA", "CAMERA", "3"}, {"PHONE", "READ_PHONE_STATE", "4"},
                {Manifest.permission.BODY_SENSORS, "BODY_SENSORS", "99"}};
        for (String[] row : table) {
            String permission = "android.permission." + row[1];
            requestPermission(row[0]);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(row[0], Integer.parseInt(row[2]), request.requestCode);
            assertArrayEquals(new String[] {permission}, request.requestedPermissions);
            // queryPermission is false before the grant and true after the mapped permission is
            // granted, which shows that requestPermission and queryPermission share the same
            // mapping.
            assertFalse(queryPermission(row[0]));
            shadowOf(activity.getApplication()).grantPermissions(permission);
            assertTrue(queryPermission(row[0]));
        }
    }

    @Test
    public void lightSensorReachesEngineWhileResumed() {
        ActivityController<MessiahNativeActivity> controller = launch();
        MessiahNativeActivity activity = controller.get();
        SensorManager sm = activity.getSystemService(SensorManager.class);
        Sensor light = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        // A reading of 42 reaches the engine as 42.0 lux.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {42f}).build());
        assertTrue(calls.contains("OnIlluminanceChanged 42.0"));
        controller.pause();
        // Pausing unregisters the activity as a sensor listener, so no readings reach the engine
        // while it is paused.
        assertFalse(shadowOf(sm).hasListener(activity));
    }

    // Returns the text of a TextView inside a dialog, found by its id.
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void splashShowsPatcherUiAndRebuildsInLandscape() {
        ActivityController<MessiahNativeActivity> controller = launch();
        // The patcher calls below all act on this splash dialog.
        SplashDialog.showSplash(controller.get(), R.drawable.splash, false);
        setSwitchPatchUIButtonParam(1, 0.5f, 0.1f, 1f, 1f, null);
        showSwitchPatchUI(true);
        showPatcherHint("Checking", "50%");
        showPatcherRepair("Repair");
        showCodeScanner();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The second argument of showPatcherHint fills the progress text.
        assertEquals("50%", text(splash, R.id.patchprogress));
        // showCodeScanner makes the scanner view visible.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.codescanner).getVisibility());
        View btn1 = splash.findViewById(R.id.img_patch_select_btn1);
        // btn1 is placed at x = 0.5 × 734 × scaleY, where scaleY = height / 734, so x works out to
        // half the display height; on a 480-pixel-high display that is 240.
        float scaleY = controller.get().getWindowManager().getDefaultDisplay().getHeight() / 734f;
        assertEquals(0.5f * 734 * scaleY, btn1.getX(), 0.01f);
        // Clicking repair, the scanner and both patch buttons gives one engine callback each, in
        // click order; the two patch buttons report 1 and 2.
        for (int id : new int[] {R.id.patchrepair, R.id.codescanner, R.id.img_patch_select_btn1, R.id.img_patch_select_btn2})
            splash.findViewById(id).performClick();
        assertEquals(Arrays.asList("OnPatcherRepair", "OnCodeScanner", "OnSelectPatch 1", "OnSelectPatch 2"), calls);

        RuntimeEnvironment.setQualifiers("land");
        // A configuration change to landscape dismisses the splash and builds a new one that
        // carries over the hint and repair texts.
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        Dialog rebuilt = ShadowDialog.getLatestDialog();
        assertFalse(splash.isShowing());
        // The first argument of showPatcherHint reappears as the tip text in the rebuilt splash.
        assertEquals("Checking", text(rebuilt, R.id.patchtip));
        assertEquals("Repair", text(rebuilt, R.id.patchrepair));
        // The patch panel, asked for again, appears in the new splash.
        showSwitchPatchUI(true);
        assertEquals(View.VISIBLE, ((View) rebuilt.findViewById(R.id.img_patch_select_btn1).getParent()).getVisibility());
        // removeSpalsh dismisses whichever splash is current.
        SplashDialog.removeSpalsh();
        assertFalse(rebuilt.isShowing());
    }

    @Test
    public void patcherAlertButtonsReachEngineAndReplaceExitAlert() {
        SplashDialog.showSplash(launch().get(), R.drawable.splash, true);
        // Pressing back on the splash opens the exit alert.
        ShadowDialog.getLatestDialog().onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the game?", shadowOf(exit).getMessage().toString());

        showPatcherAlert("New patch", "Update");
        // The alert is checked after idling the main looper, and by then the exit alert has been
        // closed in its favor.
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        AlertDialog patcher = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(patcher).getTitle().toString());
        // Back leaves the answer to the two buttons.
        patcher.onBackPressed();
        assertTrue(patcher.isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        showPatcherAlert("New patch", "Update");
        press(AlertDialog.BUTTON_NEGATIVE);
        // OK reports 1 and Cancel reports 0.
        assertEquals(Arrays.asList("OnPatcherAlert 1", "OnPatcherAlert 0"), calls);
        showPatcherAlert("New patch", "Update");
        // closePatcherAlert dismisses an open patcher alert from code.
        closePatcherAlert();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        SplashDialog.removeSpalsh();
    }

    private static File jpeg(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap compressed at quality 90, so decoders read back exactly w x h.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks a w x h image from the library; returns the crop request Photo then starts, if any. */
    private static IntentForResult pick(MessiahNativeActivity activity, int type, int w, int h) throws Exception {
        // Type 1 yields a 1:1 crop, type 0 a crop in the source's aspect, and type -1 no crop
        // request at all. The neutral button on the alert that Photo shows starts the gallery
        // pick.
        Photo.getInstance().selectPhoto(type);
        press(AlertDialog.BUTTON_NEUTRAL);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        File source = jpeg(new File(activity.getCacheDir(), "source.jpg"), w, h);
        // Answers the gallery with RESULT_OK and the new file's URI.
        shadowOf(activity).receiveResult(pick.intent, -1, new Intent().setData(Uri.fromFile(source)));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Acts as the crop screen (a w x h result), then gives the callback and the JPEG quality Photo logged. */
    private static String crop(MessiahNativeActivity activity, IntentForResult request, int w, int h) throws Exception {
        if (request != null) {
            assertEquals(Crop.REQUEST_CROP, request.requestCode);
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes the cropped result to the path that the crop request named as its output.
            jpeg(new File(output.getPath()), w, h);
            shadowOf(activity).receiveResult(request.intent, -1, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Messiah Photo");
        String[] logged = logs.get(logs.size() - 1).msg.split(" ");
        // The callback path is cut down to its file name, and the fifth word of the latest Photo
        // log is taken as the quality. For example, "photo /a/b/photo-2.jpg 600 600" with quality
        // 97 becomes "photo-2.jpg 600 600 q97".
        return calls.get(calls.size() - 1).replaceAll(".*/", "") + " q" + logged[4];
    }

    @Test
    public void squarePhotoIsCroppedToNumberedFile() throws Exception {
        MessiahNativeActivity activity = launch().get();
        IntentForResult request = pick(activity, 1, 1000, 600);
        // Type 1 asks the crop screen for a square.
        assertEquals(1, request.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, request.intent.getIntExtra("aspect_y", 0));
        // 600x600 within 2048x2048: quality 1 - 0.3 * (360000 - 65536) / (2048 * 2048 - 65536) = 97.
        assertEquals("photo-2.jpg 600 600 q97", crop(activity, request, 600, 600));
        // No cropped file is left behind in the cache.
        assertFalse(new File(activity.getCacheDir(), "cropped").exists());
    }

    @Test
    public void sourceAspectCropIsSampledToClipSize() throws Exception {
        MessiahNativeActivity activity = launch().get();
        // Caps the saved image at 512 x 512.
        Photo.getInstance().setMaxClipSize(512, 512);
        IntentForResult request = pick(activity, 0, 1000, 600);
        // Type 0 asks the crop screen for the source aspect, 1000:600.
        assertEquals(1000, request.intent.getIntExtra("aspect_x", 0));
        assertEquals(600, request.intent.getIntExtra("aspect_y", 0));
        // Sample size 2 gives 500x300; quality 1 - 0.3 * (150000 - 65536) / (512 * 512 - 65536) = 87.
        assertEquals("photo-2.jpg 500 300 q87", crop(activity, request, 1000, 600));
    }

    @Test
    public void unclippedPhotoIsSavedWhole() throws Exception {
        MessiahNativeActivity activity = launch().get();
        // With no crop, the picked image is saved at full size and at quality 100.
        assertEquals("photo-2.jpg 1000 600 q100", crop(activity, pick(activity, -1, 1000, 600), 0, 0));
    }

    @Test
    public void videoIsCopiedAndCancelsReportEmpty() throws Exception {
        MessiahNativeActivity activity = launch().get();
        String root = getAppFileDirectory() + "/LocalData/capture_img";
        Photo.getInstance().selectPhoto(1);
        // Cancel on the chooser reports an empty path with a size of 0 x 0.
        press(AlertDialog.BUTTON_NEGATIVE);
        // Backing out of the gallery, then of the crop screen.
        Photo.getInstance().selectPhoto(1);
        press(AlertDialog.BUTTON_NEUTRAL);
        // A gallery pick answered with RESULT_CANCELED also reports an empty path.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Canceling the crop screen after a real pick reports an empty path as well.
        shadowOf(activity).receiveResult(pick(activity, 1, 100, 100).intent, Activity.RESULT_CANCELED, null);
        Photo.getInstance().selectVideo();
        // Cancel on the video chooser reports an empty video path.
        press(AlertDialog.BUTTON_NEGATIVE);
        Photo.getInstance().selectVideo();
        press(AlertDialog.BUTTON_POSITIVE);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {7, 8, 9});
        // The chosen clip is copied byte for byte to copyed.mp4 under capture_img, and that path
        // is reported.
        shadowOf(activity).receiveResult(pick.intent, -1, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(Arrays.asList("photo  0 0", "photo  0 0", "photo  0 0", "video ", "video " + root + "/copyed.mp4"), calls);
        assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(new File(root, "copyed.mp4").toPath()));
    }

    @Test
    public void screenshotsAreStoredUnderTheirTitleAndScanned() throws Exception {
        MessiahNativeActivity activity = launch().get();
        File shot = jpeg(new File(activity.getCacheDir(), "shot.jpg"), 64, 36);
        // Without a title the album copy gets a default name prefix; with a title, the title is
        // used instead.
        save_to_album(shot.getPath());
        save_to_album_title(shot.getPath(), "Victory");
        List<String> names = new ArrayList<>();
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            assertTrue(new File(path).length() > 0);
            // Names are cut at the first hyphen, dropping everything after it, and then sorted so
            // the assertion does not rely on scan order.
            names.add(new File(path).getName().replaceAll("-.*", ""));
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("Messiah screenshot", "Victory"), names);
    }
}
