package com.netease.game;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.netease.messiah.FaceCapture;
import com.netease.messiah.InsightAR;
import com.netease.messiah.NationSpecial;
import com.netease.messiah.Photo;
import com.netease.messiah.Platform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Records the engine's native callbacks, and starts the game activity as the launcher does. */
public class EngineShadows {
    public static final List<String> calls = new ArrayList<>();

    static ActivityController<MessiahNativeActivity> launch() {
        calls.clear();
        // The activity keeps these caches for the life of the process; each test is a new process.
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "deviceInfoGuard", false);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        return Robolectric.buildActivity(MessiahNativeActivity.class).setup();
    }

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

    @Implements(InsightAR.class)
    public static class EngineInsightAR {
        @Implementation protected static void NativeOnPause() { calls.add("InsightAR pause"); }
        @Implementation protected static void NativeOnResume() { calls.add("InsightAR resume"); }
    }

    @Implements(FaceCapture.class)
    public static class EngineFaceCapture {
        @Implementation protected static void NativeOnPause() { calls.add("FaceCapture pause"); }
        @Implementation protected static void NativeOnResume() { calls.add("FaceCapture resume"); }
    }
}
