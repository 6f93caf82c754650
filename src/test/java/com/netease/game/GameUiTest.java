package com.netease.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.netease.messiah.Photo;
import com.netease.messiah.SplashDialog;
import com.netease.wyclx.R;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.netease.game.EngineShadows.calls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {EngineShadows.EnginePlatform.class, EngineShadows.EngineNationSpecial.class, EngineShadows.EnginePhoto.class})
public class GameUiTest {

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void splashShowsPatcherTextsAndRebuildsInLandscape() {
        ActivityController<MessiahNativeActivity> controller = EngineShadows.launch();
        MessiahNativeActivity activity = controller.get();
        SplashDialog.showSplash(activity, R.drawable.splash, false);
        MessiahNativeActivity.showPatcherHint("Checking", "50%");
        MessiahNativeActivity.showPatcherRepair("Repair");
        MessiahNativeActivity.showCodeScanner();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals("50%", ((TextView) splash.findViewById(R.id.patchprogress)).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.codescanner).getVisibility());
        click(splash, R.id.patchrepair);
        click(splash, R.id.codescanner);
        assertEquals(Arrays.asList("OnPatcherRepair", "OnCodeScanner"), calls);

        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        Dialog rebuilt = ShadowDialog.getLatestDialog();
        assertNotSame(splash, rebuilt);
        assertFalse(splash.isShowing());
        assertEquals("Checking", ((TextView) rebuilt.findViewById(R.id.patchtip)).getText().toString());
        assertEquals("Repair", ((TextView) rebuilt.findViewById(R.id.patchrepair)).getText().toString());
        SplashDialog.removeSpalsh();
        assertFalse(rebuilt.isShowing());
    }

    @Test
    public void patcherAlertButtonsReachEngineAndReplaceExitAlert() {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        SplashDialog.showSplash(activity, R.drawable.splash, true);
        ShadowDialog.getLatestDialog().onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the game?", shadowOf(exit).getMessage().toString());

        MessiahNativeActivity.showPatcherAlert("New patch", "Update");
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertEquals("Update", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        MessiahNativeActivity.showPatcherAlert("New patch", "Update");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("OnPatcherAlert 1", "OnPatcherAlert 0"), calls);
        MessiahNativeActivity.showPatcherAlert("New patch", "Update");
        MessiahNativeActivity.closePatcherAlert();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        SplashDialog.removeSpalsh();
    }

    @Test
    public void switchPatchPanelPlacesButtonsAndReportsChoice() {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        SplashDialog.showSplash(activity, R.drawable.splash, false);
        MessiahNativeActivity.setSwitchPatchUIButtonParam(1, 0.5f, 0.1f, 1f, 1f, null);
        MessiahNativeActivity.showSwitchPatchUI(true);
        Dialog splash = ShadowDialog.getLatestDialog();
        View btn1 = splash.findViewById(R.id.img_patch_select_btn1);
        float scaleY = activity.getWindowManager().getDefaultDisplay().getHeight() / 734f;
        assertEquals(0.5f * 734 * scaleY, btn1.getX(), 0.01f);
        assertEquals(scaleY, btn1.getScaleX(), 0.001f);
        btn1.performClick();
        click(splash, R.id.img_patch_select_btn2);
        assertEquals(Arrays.asList("OnSelectPatch 1", "OnSelectPatch 2"), calls);
        SplashDialog.removeSpalsh();
    }

    private static File jpeg(File dir, String name, int w, int h) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Picks a w x h image from the library and returns the crop request Photo then starts, if any. */
    private static ShadowActivity.IntentForResult pick(MessiahNativeActivity activity, int type, int w, int h) throws Exception {
        Photo.getInstance().selectPhoto(type);
        press(AlertDialog.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        File source = jpeg(activity.getCacheDir(), "source.jpg", w, h);
        shadowOf(activity).receiveResult(pick.intent, -1, new Intent().setData(Uri.fromFile(source)));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Acts as the crop screen: writes a w x h result to the requested output. */
    private static void crop(MessiahNativeActivity activity, ShadowActivity.IntentForResult request, int w, int h) throws Exception {
        assertEquals(Crop.REQUEST_CROP, request.requestCode);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File out = new File(output.getPath());
        jpeg(out.getParentFile(), out.getName(), w, h);
        shadowOf(activity).receiveResult(request.intent, -1, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    /** The callback, the saved file's size and the JPEG quality Photo logged. */
    private static String result() throws Exception {
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Messiah Photo"))
            if (item.msg.startsWith("OnGetPhotoPathCallback")) log = item.msg;
        String[] parts = log.split(" ");
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(parts[1])) {
            BitmapFactory.decodeStream(in, null, o);
        }
        return calls.get(calls.size() - 1) + " | " + o.outWidth + "x" + o.outHeight + " q" + parts[4];
    }

    @Test
    public void squarePhotoIsCroppedToNumberedFile() throws Exception {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        String root = MessiahNativeActivity.getAppFileDirectory() + "/LocalData/capture_img";
        ShadowActivity.IntentForResult request = pick(activity, 1, 1000, 600);
        assertEquals(1, request.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, request.intent.getIntExtra("aspect_y", 0));
        crop(activity, request, 600, 600);
        // 600x600 within 2048x2048: quality 1 - 0.3 * (360000 - 65536) / (2048 * 2048 - 65536) = 97.
        assertEquals("photo " + root + "/photo-2.jpg 600 600 | 600x600 q97", result());
        assertFalse(new File(activity.getCacheDir(), "cropped").exists());
    }

    @Test
    public void sourceAspectCropIsSampledToClipSize() throws Exception {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        MessiahNativeActivity.getAppFileDirectory();
        Photo.getInstance().setMaxClipSize(512, 512);
        ShadowActivity.IntentForResult request = pick(activity, 0, 1000, 600);
        assertEquals(1000, request.intent.getIntExtra("aspect_x", 0));
        assertEquals(600, request.intent.getIntExtra("aspect_y", 0));
        crop(activity, request, 1000, 600);
        // Sample size 2 gives 500x300; quality 1 - 0.3 * (150000 - 65536) / (512 * 512 - 65536) = 87.
        assertTrue(result().endsWith("/photo-2.jpg 500 300 | 500x300 q87"));
    }

    @Test
    public void unclippedPhotoIsSavedWhole() throws Exception {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        MessiahNativeActivity.getAppFileDirectory();
        assertNull(pick(activity, -1, 1000, 600));
        assertTrue(result().endsWith("/photo-2.jpg 1000 600 | 1000x600 q100"));
    }

    @Test
    public void videoIsCopiedAndCancelsReportEmpty() throws Exception {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        String root = MessiahNativeActivity.getAppFileDirectory() + "/LocalData/capture_img";
        Photo.getInstance().selectPhoto(1);
        press(AlertDialog.BUTTON_NEGATIVE);
        Photo.getInstance().selectVideo();
        press(AlertDialog.BUTTON_NEGATIVE);
        Photo.getInstance().selectVideo();
        press(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {7, 8, 9});
        shadowOf(activity).receiveResult(pick.intent, -1, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(Arrays.asList("photo  0 0", "video ", "video " + root + "/copyed.mp4"), calls);
        assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(new File(root, "copyed.mp4").toPath()));
    }

    @Test
    public void screenshotsAreStoredUnderTheirTitleAndScanned() throws Exception {
        MessiahNativeActivity activity = EngineShadows.launch().get();
        File shot = jpeg(activity.getCacheDir(), "shot.jpg", 64, 36);
        MessiahNativeActivity.save_to_album(shot.getPath());
        MessiahNativeActivity.save_to_album_title(shot.getPath(), "Victory");
        List<String> names = new ArrayList<>();
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            assertTrue(new File(path).length() > 0);
            names.add(new File(path).getName().replaceAll("-.*", ""));
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("Messiah screenshot", "Victory"), names);
    }
}
