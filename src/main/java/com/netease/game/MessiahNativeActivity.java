/*
 * Hosts the native game engine in an Android activity and exposes static helpers that native code
 * and other classes reach through the static instance field, which onCreate sets, so every helper
 * needs onCreate to have run first. onCreate builds and initializes the feature modules, and later
 * lifecycle, result, permission and sensor callbacks are forwarded to them, mostly to channel. The
 * first request for the app file directory picks a storage location, records it in a stamp file
 * under the internal files directory and caches it; the asset extraction helpers copy APK contents
 * into that directory. Patcher dialogs are posted to the UI thread through small Runnable classes
 * sharing one static dialog reference, and the remaining helpers map permission keys, vibrate,
 * save media to the gallery and pass light sensor readings on.
 */
package com.netease.game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.netease.messiah.CCChat;
import com.netease.messiah.CCLive;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.FaceCapture;
import com.netease.messiah.Font;
import com.netease.messiah.InsightAR;
import com.netease.messiah.MessiahWebView;
import com.netease.messiah.NationSpecial;
import com.netease.messiah.Photo;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.RUM;
import com.netease.messiah.Record;
import com.netease.messiah.Social;
import com.netease.messiah.SplashDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MessiahNativeActivity extends MessiahNativeActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback, SensorEventListener
{
    private static String TAG = "Messiah Native Activity";

    /**
     * Set in onCreate to the current activity; every static helper below dereferences it, so
     * calling one before onCreate throws NullPointerException.
     */
    private static MessiahNativeActivity instance = null;
    private static Channel channel = null;
    private static Dump dump = null;
    private static Platform platform = null;
    private static CCChat ccChat = null;
    private static CCLive ccLive = null;
    private static Photo photo = null;
    private static Font font = null;
    private static Social social = null;
    private static Push push = null;
    private static InsightAR insightAR = null;
    private static FaceCapture faceCapture = null;
    private static Record record = null;
    private static MessiahWebView webview = null;
    private static RUM rum = null;
    /**
     * Holds 19 until onCreate overwrites it with the targetSdkVersion from the application info.
     */
    private static int targetSdkVersion = 19;

    /**
     * Guard and cached value for the directory chosen by locateAppFileDirectory; once the guard is
     * true the directory is not resolved again for the life of the process.
     */
    private static boolean appFileDirectoryGuard = false;
    private static String appFileDirectory = "";

    /**
     * Filled by getDeviceInfo on its first call; the guard is set even when dump returns a null
     * map, so a null result is not retried.
     */
    private static boolean deviceInfoGuard = false;
    private static Map<String, String> deviceInfo = null;
    /**
     * Obtained at the end of onCreate; the listener is registered in onResume and removed in
     * onPause.
     */
    private static SensorManager sensorManager = null;
    private static Sensor illuminanceSensor = null;

    /**
     * Returns the Configuration orientation constant, such as ORIENTATION_LANDSCAPE, of the
     * current resources.
     */
    static int getScreenOrientation()
    {
        return instance.getResources().getConfiguration().orientation;
    }

    /**
     * A missing key and a key mapped to null both yield an empty string, so callers never receive
     * null.
     */
    static String getDeviceInfo(String key)
    {
        if (!deviceInfoGuard) {
            deviceInfo = dump.getDeviceInfoDict();
            deviceInfoGuard = true;
        }
        String info = "";
        if (deviceInfo != null && deviceInfo.containsKey(key) && deviceInfo.get(key) != null) {
            info = deviceInfo.get(key);
        }
        return info;
    }

    /**
     * On the first call this resolves and records the directory and passes it to Photo.initPath
     * before returning; later calls just return the cached string.
     */
    static String getAppFileDirectory()
    {
        if (!appFileDirectoryGuard) {
            appFileDirectory = instance.locateAppFileDirectory();
            appFileDirectoryGuard = true;
            Photo.initPath(appFileDirectory);
        }
        return appFileDirectory;
    }

    /**
     * densityDpi is the display's density in dots per inch, for example 480 on an xxhdpi screen.
     */
    static int getDensityDpi() {
        DisplayMetrics dm = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int ddpi = dm.densityDpi;
        android.util.Log.d(TAG, "MessiahNativeActivity.getDensityDpi: " + String.valueOf(ddpi));
        return ddpi;
    }
    /**
     * Repeats the lazy directory setup of getAppFileDirectory, then returns the free bytes of that
     * directory's volume divided by 1024, i.e. KiB truncated to int; 5 GiB free (5368709120 bytes)
     * gives 5242880, and a volume StatFs cannot read gives 0.
     */
    static int getAvailableSize() {
        if (!appFileDirectoryGuard) {
            appFileDirectory = instance.locateAppFileDirectory();
            appFileDirectoryGuard = true;
            Photo.initPath(appFileDirectory);
        }
        int ret = (int)(instance.getVolumeSize(appFileDirectory)/1024);
        return ret;
    }

    /**
     * availMem is the system's currently available memory in bytes as reported by ActivityManager,
     * not this process's own usage.
     */
    static long getAvailableMemory() {
        ActivityManager am = (ActivityManager)instance.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);  //获取内存信息
        long ms = mi.availMem;
        android.util.Log.d(TAG, "MessiahNativeActivity.getAvailableMemory: " + String.valueOf(ms));
        return ms;
    }

    /**
     * One 512 KiB (524288 byte) copy buffer reused by unzipBatch, unzipFile and unzipPackageFile
     * instead of allocating one per file.
     */
    private static byte[] unzipbuffer = new byte[1024*512];

    /**
     * Copies every APK entry whose name starts with "assets/" + a prefix into the app file
     * directory, keeping the path relative to assets. Matching is plain string prefix, so prefix
     * "UI" also matches "assets/UIExtra/...". Existing files are overwritten. The first
     * IOException stops the whole batch and is thrown on, and files already written stay.
     */
    static void unzipBatch(ArrayList<String> batchPaths) throws IOException {
        String appFileDirectory = getAppFileDirectory();
        String packagePath = instance.getPackageResourcePath();
        try (ZipFile zf = new ZipFile(packagePath)) {

            // Entries are scanned once, and each entry is tested against every prefix, so the cost
            // grows with entries times prefixes.
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                String entryName = zipEntry.getName();

                boolean bFound = false;
                for (String prefix : batchPaths) {
                    if (entryName.startsWith("assets/" + prefix)) {
                        bFound = true;
                        break;
                    }
                }

                if (bFound) {
                    // Only the leading "assets" is cut, so "assets/UI/a.png" becomes "/UI/a.png"
                    // and the target is the directory plus "//UI/a.png", which File treats the
                    // same as a single slash.
                    String fpath = entryName.substring("assets".length());
                    byte[] buffer = unzipbuffer;

                    // Directory entries only create the folder; nothing is written for them.
                    if (zipEntry.isDirectory()) {
                        File file = new File(appFileDirectory + "/" + fpath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        continue;
                    }

                    File file = new File(appFileDirectory + "/" + fpath);

                    // Parent folders are also created for file entries, since an APK need not
                    // contain separate directory entries.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    try (InputStream in = zf.getInputStream(zipEntry);
                         FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        int count = 0;
                        // The loop ends when read returns 0 or -1; FileOutputStream truncates an
                        // existing file first, so no stale tail from a longer old file remains.
                        while ((count = in.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    }
                }
            }
        }
    }

    /**
     * The stamp logic below runs only when this flag is true; otherwise every call to unzipAssets
     * reads assets.lst and extracts again.
     */
    private static boolean  unzipAssetOnce = false;
    /**
     * Names of the files, under the internal files directory, holding the extraction stamp and the
     * recorded app file directory.
     */
    private static String   UNZIP_ASSET_STAMP = "messiah_unzip_tag";
    private static String   APP_FILE_DIRECTORY_STAMP = "messiah_app_file_directory";

    /**
     * Extracts the asset prefixes listed one per line in assets.lst, skipping the work when the
     * stamp file already holds the current engine version.
     */
    static void unzipAssets() {
        AssetManager manager = instance.getAssets();
        String engineVersion = "";

        // Only the first line of the version file is used; if the file cannot be opened
        // engineVersion stays empty.
        try (InputStream instream = manager.open("Engine/Config/Built.version")) {
            engineVersion = new BufferedReader(new InputStreamReader(instream)).readLine();
        } catch (IOException e) {}

        boolean needunzip = true;

        if (unzipAssetOnce) {
            String datapath = instance.getFilesDir().getPath();

            try {
                FileReader reader = new FileReader(datapath + "/" + UNZIP_ASSET_STAMP);
                try {
                    BufferedReader br = new BufferedReader(reader);
                    String tmp = br.readLine();
                    android.util.Log.d(TAG, "before unzip assets " + tmp);

                    // A stamp equal to the built version means an earlier run already extracted
                    // these assets; a missing stamp file leaves needunzip true.
                    if (tmp.equals(engineVersion)) {
                        needunzip = false;
                    }

                    br.close();
                } catch (IOException e) {

                }
            } catch (FileNotFoundException e) {}
        }

        // A failure to open assets.lst or to extract an entry is logged and skips the stamp, so a
        // later call extracts again.
        if (!needunzip) {
            android.util.Log.d(TAG, "No need to unzip assets");
        }
        else {
            try {
                // Every line of assets.lst becomes a prefix, blank lines included; a blank prefix
                // turns into "assets/" and so matches every asset entry.
                InputStream instream = manager.open("assets.lst");

                ArrayList<String> paths = new ArrayList<String>();

                Scanner scanner = new Scanner(instream, "UTF-8");
                // 判断是否还有分隔符
                while (scanner.hasNextLine()) {
                    // 根据分隔符分割内容
                    String path = scanner.nextLine();
                    paths.add(path);
                }
                scanner.close();

                // unzipBatch stops at its first IOException, which lands in the catch below and
                // skips the stamp.
                unzipBatch(paths);
            } catch (IOException e) {
                android.util.Log.e(TAG, "unzip assets failed", e);
                return;
            }

            // Reached only after unzipBatch returned without an exception.
            if (unzipAssetOnce) {
                android.util.Log.d(TAG, "assets unzipped.");
                String datapath = instance.getFilesDir().getPath();
                File file = new File(datapath, UNZIP_ASSET_STAMP);

                try {
                    FileWriter writer = new FileWriter(file);

                    // Without a readable version the stamp holds the stamp's own name, which never
                    // equals an empty engineVersion, so in that case extraction repeats on each
                    // call.
                    if (engineVersion.equals("")) {
                        writer.write(UNZIP_ASSET_STAMP);
                    } else {
                        writer.write(engineVersion);
                    }

                    writer.close();
                } catch (IOException e) {
                    android.util.Log.d(TAG, "exception when unzip assets");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks an asset path recursively: AssetManager.list returns an empty array for a plain file,
     * which is then copied, while a folder has each child visited, e.g. "Engine" with child
     * "Config" recurses into "Engine/Config". An IOException ends that branch without notice.
     */
    static void unzipItem(String path) {
        AssetManager manager = instance.getAssets();

        try {
            String[] files = manager.list(path);

            if(files.length == 0) {
                unzipFile(path);
            }
            else {
                for (String file : files) {
                    unzipItem(path + "/" + file);
                }
            }
        } catch (IOException e) {}
    }

    /**
     * Copies one asset to the same relative path under the app file directory, deleting any
     * existing file first; failures are swallowed and the caller is not told.
     */
    static void unzipFile(String path) {
        AssetManager manager = instance.getAssets();

        try (InputStream instream = manager.open(path)) {

            File file = new File(getAppFileDirectory() + "/" + path);
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream otstream = new FileOutputStream(file)) {
                byte[] buf = unzipbuffer;
                int len;
                while ((len = instream.read(buf)) > 0) {
                    otstream.write(buf, 0, len);
                }
            }
        } catch (IOException e) {}
    }

    /**
     * Copies "TotalPackage/<path>" from the assets to "<app dir>/LocalData/Patch/<path>" and
     * reports through Platform.OnFileUnzipped, true once the output stream is closed and false on
     * any IOException, such as a missing asset.
     */
    static void unzipPackageFile(String path) {
        AssetManager manager = instance.getAssets();

        try (InputStream instream = manager.open("TotalPackage/" + path)) {

            File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + path);
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream otstream = new FileOutputStream(file)) {
                byte[] buf = unzipbuffer;
                int len;
                while ((len = instream.read(buf)) > 0) {
                    otstream.write(buf, 0, len);
                }
            }

            Platform.OnFileUnzipped(path, true);
        } catch (IOException e) {
            Platform.OnFileUnzipped(path, false);
        }
    }

    static {
        // Runs when the class is initialized, before onCreate, so the native method declared here
        // can be bound; a library that fails to load throws UnsatisfiedLinkError and the class
        // cannot be used.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    /**
     * NativeRegisterClass runs before instance is set and before any module exists; the modules
     * are then built and initialized one after another, each given this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        android.util.Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        NativeRegisterClass();
        instance = this;
        NationSpecial.init(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setNavigationBarVisibility();
        handleNotch();
        // Read after super.onCreate; replaces the default of 19.
        targetSdkVersion = this.getApplicationInfo().targetSdkVersion;
        android.util.Log.d(TAG, "onCreate Build.VERSION.SDK_INT" + String.valueOf(Build.VERSION.SDK_INT));
        android.util.Log.d(TAG, "onCreate targetSdkVersion" + String.valueOf(targetSdkVersion));
        dump = new Dump(this);
        dump.initialize();
        channel = new Channel(this);
        // Channel is pre-initialized before its initialize call and before every other module is
        // created.
        channel.preinitialize();
        channel.initialize();
        platform = new Platform(this);
        platform.initialize();
        ccChat = new CCChat(this);
        ccChat.initialize();
        webview = new MessiahWebView(this);
        webview.initialize();
        rum = new RUM(this);
        rum.initialize();
        // Below Lollipop a CCLive failure is only logged and startup continues with whatever
        // ccLive holds; on newer versions the same exception propagates out of onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ccLive = new CCLive(this);
                ccLive.initialize();
            } catch (Exception e) {
                android.util.Log.e("Messiah","CCLive Init Failed");
            }
        } else {
            ccLive = new CCLive(this);
            ccLive.initialize();
        }
        photo = new Photo(this);
        photo.initialize();
        font = new Font(this);
        font.initialize();
        social = new Social(this);
        social.initialize();
        push = new Push(this);
        push.initialize();
        insightAR = new InsightAR(this);
        insightAR.initialize();
        faceCapture = new FaceCapture(this);
        faceCapture.initialize();
        record = new Record(this);
        record.initialize();

        // getDefaultSensor returns null on devices without a light sensor.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        illuminanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    /**
     * Bound to native code from the libraries loaded in the static block.
     */
    public static native void NativeRegisterClass();

    /**
     * Hides the navigation and status bars and lays content out beneath them; it is called from
     * onCreate, onResume and whenever focus returns, since the system can clear these flags when
     * the bars are revealed.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setNavigationBarVisibility() {
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        // IMMERSIVE_STICKY is added only on KitKat or newer; older versions get just the hide and
        // layout flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = flag|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        android.util.Log.d(TAG, "setNavigationBarVisibility manufacturer" + Build.MANUFACTURER.toLowerCase());
        android.util.Log.d(TAG, "Build.VERSION.SDK_INT" + String.valueOf(Build.VERSION.SDK_INT));
        // On one manufacturer's devices below Android P the extra flag bit 0x80 is OR-ed into the
        // visibility flags.
        boolean isMeizuPhone = "meizu".toLowerCase().equals(Build.MANUFACTURER.toLowerCase());
        if (isMeizuPhone && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            flag = flag|0x80;
        }

        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    
    /**
     * From Android P the window may draw into the display cutout on the short edges, so a
     * landscape layout extends past a notch.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private void handleNotch() {
        android.util.Log.d(TAG, "handleNotch Build.VERSION.SDK_INT" + String.valueOf(Build.VERSION.SDK_INT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(lp);
        }
    }

    /**
     * Chooses the directory for extracted data and records it, trying in order: internal storage
     * when removable storage is unmounted, the directory recorded on an earlier launch, app
     * external storage with at least 1 GiB free, then the mounted volume with the most free space.
     */
    private String locateAppFileDirectory()
    {
        String path, datapath;

        datapath = getFilesDir().getPath();
        path = datapath;

        // Only when primary external storage is removable and not mounted does this return the
        // internal files directory at once.
        if (Environment.isExternalStorageRemovable() == true && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // no sdcard has been mounted
            // do nothing, save asset files to internal storage
            recordAppFileDirectory(datapath, path);
            return path;
        }

        // try read app file directory from file
        try {
            // The stamp holds the path chosen on an earlier launch; an empty file makes readLine
            // return null, which is handled like a missing stamp.
            FileReader reader = new FileReader(datapath + "/" + APP_FILE_DIRECTORY_STAMP);
            try {
                BufferedReader br = new BufferedReader(reader);
                path = br.readLine();
                br.close();
            } catch (IOException e) {
                // read app file directory from file failed
                path = null;
            }
        } catch (FileNotFoundException e) {
            path = null;
        }
        if (path != null) {
            File f = new File(path);
            // A recorded path is reused only while it still exists, is a directory and is
            // writable; it is returned without rewriting the stamp.
            if (f.exists() && f.isDirectory() && f.canWrite()) {
                // read app file directory from file successed
                android.util.Log.d(TAG, "locateAppFileDirectory, path from file: " + path);
                return path;
            }

            // file directory from file not exist or is not directory or is not writable
            // will try another directory
        }

        // expect at least 1 GB space
        final long EXPECT_FREE_SPACE        = 1024L*1024*1024;

        // try external storage
        File externalFile = getExternalFilesDir(null);
        // Writable app external storage with 1073741824 bytes or more free is chosen at once; with
        // less it becomes the baseline the volumes below must beat, and if it is not writable the
        // internal directory is the baseline.
        if (externalFile != null && externalFile.canWrite()) {
            path = externalFile.getPath();
            if (getVolumeSize(path) >= EXPECT_FREE_SPACE) {
                // size of external storage is ok
                recordAppFileDirectory(datapath, path);
                return path;
            }
        }
        else {
            // external storage is not writable
            path = datapath;
        }

        // try iterate all sdcard
        long    currMaxSize = getVolumeSize(path);
        // StorageManager's volume listing methods are looked up by reflection; if they are absent,
        // the baseline path is recorded and returned.
        StorageManager sm = (StorageManager)getSystemService(Context.STORAGE_SERVICE);

        // call StorageManager.getVolumePaths()
        Method  method_getVolumePaths;
        Method  method_getVolumeState;
        try {
            method_getVolumePaths = sm.getClass().getMethod("getVolumePaths");
            method_getVolumeState = sm.getClass().getMethod("getVolumeState", String.class);
        } catch (NoSuchMethodException e) {
            // can not get method
            // just use external storage or internal storage
            recordAppFileDirectory(datapath, path);
            return path;
        }
        if (method_getVolumePaths == null || method_getVolumeState == null)
        {
            // method not found
            recordAppFileDirectory(datapath, path);
            return path;
        }

        try {
            String[] paths = (String[])method_getVolumePaths.invoke(sm);
            for (int i=0; i<paths.length; ++i) {
                android.util.Log.d(TAG, "locateAppFileDirectory, iterate volume: " + paths[i]);
                String status = (String)method_getVolumeState.invoke(sm, paths[i]);
                // Volumes in any other state are never considered.
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    long volumesize = getVolumeSize(paths[i]);
                    android.util.Log.d(TAG, "locateAppFileDirectory, volume size: " + String.valueOf(volumesize));
                    // A volume must have strictly more free bytes than the current best; e.g. with
                    // 600 MB on the baseline, a mounted, writable volume reporting 8 GB replaces
                    // it with a subfolder named after the package, and any later volume must then
                    // beat 8 GB.
                    if (volumesize > currMaxSize) {
                        // writable volume
                        File dir = new File(paths[i]);
                        if (dir.canWrite()) {
                            // choose this volume
                            File subdir = new File(dir, this.getPackageName());
                            subdir.mkdirs();
                            path = subdir.getPath();
                            currMaxSize = volumesize;
                            android.util.Log.d(TAG, "locateAppFileDirectory, create directory: " + path);
                        }
                    }
                }
            }
        } catch (Exception e) {}  // on any exception keep the best path found so far

        recordAppFileDirectory(datapath, path);
        return path;
    }

    /**
     * Overwrites the stamp in the internal files directory so the next launch finds this path in
     * locateAppFileDirectory; a write error is only printed.
     */
    private void recordAppFileDirectory(String datapath, String path) {
        File file = new File(datapath, APP_FILE_DIRECTORY_STAMP);

        try {
            FileWriter writer = new FileWriter(file);
            writer.write(path);
            writer.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when primary external storage has at least size bytes available; a StatFs failure
     * leaves 0, so the answer is then true only for a size of 0 or less.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean checkExternalStorageEnough(long size)
    {
        long    bytesAvailable = 0;
        try {
            StatFs  stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            }
            else
            {
                bytesAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        } catch (Exception e) {}

        return bytesAvailable >= size;
    }

    /**
     * Returns the bytes available on the filesystem holding path, or 0 when StatFs throws, for
     * example for a path that does not exist.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long getVolumeSize(String path)
    {
        long    size = 0;
        try {
            StatFs  stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            }
            else
            {
                // The cast to long comes before the multiply; 2,000,000 blocks of 4096 bytes is
                // 8,192,000,000, beyond int range.
                size = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        } catch (Exception e) {}

        return size;
    }

    /**
     * Pauses channel, stops light readings and pauses the AR and face capture modules; onResume
     * undoes these steps.
     */
    @Override
    protected void onPause()
    {
        android.util.Log.d(TAG, "native activity onPause");
        super.onPause();
        channel.OnPause();
        sensorManager.unregisterListener(this);
        insightAR.onPause();
        faceCapture.onPause();
    }

    @Override
    protected void onStart()
    {
        android.util.Log.d(TAG, "native activity onStart");
        super.onStart();
        channel.onStart();
    }

    @Override
    protected void onRestart(){
        android.util.Log.d(TAG, "native activity onRestart");
        super.onRestart();
        channel.onRestart();
    }

    @Override
    protected void onStop()
    {
        android.util.Log.d(TAG, "native activity onStop");
        super.onStop();
        channel.onStop();
    }

    /**
     * System.exit runs after super.onDestroy and ends the whole process, so the static fields and
     * cached values never carry over to a new activity instance.
     */
    @Override
    protected void onDestroy()
    {
        android.util.Log.d(TAG, "native activity onDestroy");
        super.onDestroy();
        System.exit(0);
    }

    @Override
    protected void onResume()
    {
        android.util.Log.d(TAG, "native activity onResume");
        super.onResume();
        channel.onResume();
        setNavigationBarVisibility();
        // Light readings arrive at the normal sensor rate only between onResume and onPause.
        sensorManager.registerListener(this, illuminanceSensor, SensorManager.SENSOR_DELAY_NORMAL);
        insightAR.onResume();
        faceCapture.onResume();
    }

    /**
     * Photo sees each result first; channel receives it only when photo.onActivityResult returns
     * false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        android.util.Log.d(TAG, "native activity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (!photo.onActivityResult(requestCode, resultCode, data))
        {
            channel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        android.util.Log.d(TAG, "native activity onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        channel.onWindowFocusChanged(hasFocus);
        // The bars are hidden again whenever the window regains focus.
        if (hasFocus) {
            setNavigationBarVisibility();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        android.util.Log.d(TAG, "native activity onConfigurationChanged");
        super.onConfigurationChanged(config);
        channel.onConfigurationChanged(config);
        // The splash dialog is told only of configuration changes that end in landscape.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SplashDialog.onConfigurationChanged(this); //横屏
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {   android.util.Log.d(TAG, "native activity onNewIntent");
        super.onNewIntent(intent);
        channel.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        android.util.Log.d(TAG, "native activity onSaveInstanceState");
        super.onSaveInstanceState(outState);
        channel.onSaveInstanceState(outState);
    }

    /**
     * super.onBackPressed is not called, so Back does not finish the activity by itself; the
     * outcome is left to channel.
     */
    @Override
    public void onBackPressed()
    {
        android.util.Log.d(TAG, "native activity onBackPressed");
        channel.onBackPressed();
    }

    /**
     * Request codes sent with permission requests and handed back in onRequestPermissionsResult;
     * REQUEST_LAST_ONE tags any key outside the named groups.
     */
    private static final int REQUEST_RECORDING  = 0;
    private static final int REQUEST_STORAGE    = 1;
    private static final int REQUEST_LOCATION   = 2;
    private static final int REQUEST_CAMERA     = 3;
    private static final int REQUEST_PHONE      = 4;

    private static final int REQUEST_LAST_ONE     = 99;


    /**
     * NationSpecial and then channel both receive every permission result.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NationSpecial.onRequestPermissionsResult(requestCode, permissions, grantResults);
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Maps a short key to a manifest permission and request code, e.g. "CAMERA" becomes the CAMERA
     * permission with code 3; any other key is passed through as the permission name with code 99.
     * Keys are case sensitive, and a null key throws.
     */
    static void requestPermission(String key)
    {
        String permission;
        int    code;

        if (key.equals("RECORD"))
        {
            permission = Manifest.permission.RECORD_AUDIO;
            code = REQUEST_RECORDING;
        }
        else if (key.equals("STORAGE")) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            code = REQUEST_STORAGE;
        }
        else if (key.equals("PHONE")) {
            permission = Manifest.permission.READ_PHONE_STATE;
            code = REQUEST_PHONE;
        }
        else if (key.equals("LOCATION")) {
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
            code = REQUEST_LOCATION;
        }
        else if (key.equals("CAMERA")) {
            permission = Manifest.permission.CAMERA;
            code = REQUEST_CAMERA;
        }
        else {
            permission = key;
            code = REQUEST_LAST_ONE;
        }
        NationSpecial.requestPermission(permission, code);
    }

    /**
     * Uses the same key mapping as requestPermission, without a request code, and leaves the
     * answer to NationSpecial.queryPermission.
     */
    static boolean queryPermission(String key)
    {
        String permission;

        if (key.equals("RECORD"))
        {
            permission = Manifest.permission.RECORD_AUDIO;
        }
        else if (key.equals("STORAGE")) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        else if (key.equals("PHONE")) {
            permission = Manifest.permission.READ_PHONE_STATE;
        }
        else if (key.equals("LOCATION")) {
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
        }
        else if (key.equals("CAMERA")) {
            permission = Manifest.permission.CAMERA;
        }
        else {
            permission = key;
        }
        return NationSpecial.queryPermission(permission);
    }

    /**
     * The patch alert most recently created, shared by ShowPathcerAlertRunnable and
     * closePatcherAlert, which both touch it only on the UI thread.
     */
    private static AlertDialog alertdialog = null;

    /**
     * These handlers have the public void (View) shape that android:onClick attributes require and
     * forward the tap to Platform; the two patch selectors send 1 and 2.
     */
    public void onClickPatchRepair(View v) {
        android.util.Log.d(TAG, "onClickPatchRepair");
        Platform.OnPatcherRepair();
    }
    public void onClickCodeScanner(View v) {
        android.util.Log.d(TAG, "onClickCodeScanner");
        Platform.OnCodeScanner();
    }
    public void onSelectPatch1(View v) {
        android.util.Log.d(TAG, "onSelectPatch1");
        Platform.OnSelectPatch(1);
    }
    public void onSelectPatch2(View v) {
        android.util.Log.d(TAG, "onSelectPatch2");
        Platform.OnSelectPatch(2);
    }

    /**
     * Carries the visibility flag so the switch-patch UI is shown or hidden on the UI thread.
     */
    public static class ShowSwitchPatchRunnable implements Runnable {
        boolean _visible;
        public ShowSwitchPatchRunnable(boolean visible) {
            _visible = visible;
        }

        public void run() {
            SplashDialog.showSwitchPatchUI(instance, _visible);
        }
    }

    /**
     * Holds the tip and progress text for one hint update posted to the UI thread.
     */
    public static class ShowPathcerHintRunnable implements Runnable {
        String _tip;
        String _progress;
        public ShowPathcerHintRunnable(String tip, String progress) {
            _tip = tip;
            _progress = progress;
        }

        public void run() {
            SplashDialog.showPatcherHint(_tip, _progress);
        }
    }

    /**
     * Builds a two-button alert whose OK reports 1 and whose Cancel reports 0 to
     * Platform.OnPatcherAlert.
     */
    public static class ShowPathcerAlertRunnable implements Runnable {
        String _msg;
        String _title;

        public ShowPathcerAlertRunnable(String message, String title){
            _msg = message;
            _title = title;
        }

        public void run()
        {
            // An alert still showing is dismissed first, so at most one patch alert is visible.
            if(alertdialog != null) alertdialog.dismiss();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
            alertDialogBuilder.setPositiveButton(NationSpecial.alert_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Platform.OnPatcherAlert(1);
                        }
                    });
            alertDialogBuilder.setNegativeButton(NationSpecial.alert_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Platform.OnPatcherAlert(0);
                        }
                    });
            alertDialogBuilder
                    .setMessage(_msg)
                    .setTitle(_title);

            // alertdialog is assigned before show, so a later closePatcherAlert can dismiss this
            // dialog.
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertdialog = alertDialog;
            // Only the two buttons close the dialog, so Platform.OnPatcherAlert always receives 1
            // or 0 rather than a Back or outside-touch dismissal.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    public static class ShowPathcerRepairRunnable implements Runnable {
        String _tip;
        public ShowPathcerRepairRunnable(String tip) {
            _tip = tip;
        }
        public void run() {
            SplashDialog.showPatcherRepair(_tip);
        }
    }

    public static class ShowCodeScannerRunnable implements Runnable {
        public ShowCodeScannerRunnable() {}

        public void run() {
            SplashDialog.showCodeScanner();
        }
    }

    /**
     * The show methods may be called from any thread; each wraps its arguments in a Runnable
     * posted with runOnUiThread.
     */
    static void showPatcherHint(String tip, String progress)
    {
        instance.runOnUiThread(new ShowPathcerHintRunnable(tip, progress));
    }

    static void showPatcherAlert(String message, String title)
    {
        instance.runOnUiThread(new ShowPathcerAlertRunnable(message, title));
        // Called right after posting, so when the caller is off the UI thread it can run before
        // the alert appears.
        NationSpecial.onShowPatcherAlert();
    }

    /**
     * Dismisses and forgets the current alert, doing nothing when none exists.
     */
    static void closePatcherAlert()
    {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                if (alertdialog != null) {
                    alertdialog.dismiss();
                    alertdialog = null;
                }
            }
        });
    }

    static void showSwitchPatchUI(boolean visible) {
        android.util.Log.d(TAG, "showSwitchPatchUI"); 
        instance.runOnUiThread(new ShowSwitchPatchRunnable(visible));
    }

    /**
     * Unlike the show methods, this calls SplashDialog directly on the caller's thread.
     */
    public static void setSwitchPatchUIButtonParam(int branch, float xoffset, float yoffset, float xscale, float yscale, String buttonResName)
    {
        android.util.Log.d(TAG, "setSwitchPatchUIButtonParam: branch=" + branch + ", xoffset=" + xoffset + ", yoffset=" + yoffset + ", xscale=" + xscale + ", yscale=" + yscale + ", buttonResName=" + buttonResName); 
        SplashDialog.setSwitchPatchUIButtonParam(branch, xoffset, yoffset, xscale, yscale, buttonResName);
    }

    static void showPatcherRepair(String tip)
    {
        instance.runOnUiThread(new ShowPathcerRepairRunnable(tip));
    }

    static void showCodeScanner()
    {
        instance.runOnUiThread(new ShowCodeScannerRunnable());
    }

    /**
     * param is a space-separated list of milliseconds, e.g. "0 200 100 300" waits 0, vibrates 200,
     * pauses 100, vibrates 300; repeat index -1 plays the pattern once. A number that fails to
     * parse throws inside the try and is ignored, so nothing vibrates.
     */
    static void vibrate(String param)
    {
        try
        {
            String[] args = param.split(" ");
            if(args.length >= 1)
            {
                final Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
                long [] pattern = new long[args.length];
                for(int i = 0; i < args.length; ++i)
                {
                    pattern[i] = Long.parseLong(args[i]);
                }
                vibrator.vibrate(pattern, -1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the file path behind a content URI through the DATA column; a null URI gives null,
     * a null cursor throws IllegalArgumentException, and anything other than exactly one row gives
     * null. The cursor is closed in every case.
     */
    static String getFilePathByContentResolver(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath = null;
        if (c == null) {
            throw new IllegalArgumentException("Query on " +uri+ " returns null result.");
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
            } else {
                filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            }
        } finally {
            c.close();
        }
        return filePath;
    }

    /**
     * A path ending in ".mp4" is copied to DCIM/Camera on primary external storage as clx_<current
     * millis>.mp4 and announced with a scan broadcast; any other path is inserted as an image into
     * MediaStore, whose file path is then resolved and scanned. Every exception is logged and
     * swallowed.
     */
    static void save_to_album(String path)
    {
        try {
            android.util.Log.d(TAG, "save_to_album " + path);
            if (path.endsWith(".mp4")) {
                String path_to = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + "clx_"+ System.currentTimeMillis() + ".mp4";
                copyFile(path, path_to);
                File file_to = new File(path_to);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file_to));
                instance.sendBroadcast(intent);
            } else {
                String uri_path = MediaStore.Images.Media.insertImage(instance.getContentResolver(), path, "Messiah screenshot", "Messiah screenshot");
                Uri uri = Uri.parse(uri_path);
                android.util.Log.d(TAG, "uri_path " + uri_path);
                // The content URI from insertImage is turned back into a file path for the media
                // scanner; when no path is found the scan is skipped.
                String img_path = getFilePathByContentResolver(instance, uri);
                android.util.Log.d(TAG, "img_path " + img_path);
                if(img_path != null) {
                    MediaScannerConnection.scanFile(instance, new String[] { img_path },
                                            null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Log.i(TAG, "Scanned " + path);
                                                    Log.i(TAG, "Uri " + uri);
                                                }
                                            });
                }
            }
        } catch (FileNotFoundException e) {
            android.util.Log.d(TAG, "FileNotFoundException" + e.getMessage());
        } catch (Exception e) {
            android.util.Log.d(TAG, "Exception" + e.getMessage());
        }
    }

    /**
     * Same flow as save_to_album, except that the caller's title becomes the image title.
     */
    static void save_to_album_title(String path, String title)
    {
        try {
            android.util.Log.d(TAG, "save_to_album_title) " + path + " : " + title);
            if (path.endsWith(".mp4")) {
                String path_to = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + "clx_"+ System.currentTimeMillis() + ".mp4";
                copyFile(path, path_to);
                File file_to = new File(path_to);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file_to));
                instance.sendBroadcast(intent);
            } else {
                String uri_path = MediaStore.Images.Media.insertImage(instance.getContentResolver(), path, title, "Messiah screenshot");
                Uri uri = Uri.parse(uri_path);
                android.util.Log.d(TAG, "uri_path " + uri_path);
                String img_path = getFilePathByContentResolver(instance, uri);
                android.util.Log.d(TAG, "img_path " + img_path);
                if(img_path != null) {
                    MediaScannerConnection.scanFile(instance, new String[] { img_path },
                                            null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Log.i(TAG, "Scanned " + path);
                                                    Log.i(TAG, "Uri " + uri);
                                                }
                                            });
                }
            }
        } catch (FileNotFoundException e) {
            android.util.Log.d(TAG, "FileNotFoundException" + e.getMessage());
        } catch (Exception e) {
            android.util.Log.d(TAG, "Exception" + e.getMessage());
        }
    }

    /**
     * Copies from to to, creating the destination's parent folders first and overwriting an
     * existing destination; a missing source writes nothing, and every error is only logged.
     */
    public static void copyFile(String from, String to) {
        int bytesum = 0;
        int byteread = 0;
        try {
            File f = new File(from);
            File t = new File(to);
            if (!t.getParentFile().exists()) {
                t.getParentFile().mkdirs();
            }
            if (f.exists()) { //file exists
                try (InputStream inStream = new FileInputStream(from); //read file
                     FileOutputStream fs = new FileOutputStream(to)) {
                    byte[] buffer = new byte[1024];
                    while ( (byteread = inStream.read(buffer)) > 0) {
                        bytesum += byteread;
                        fs.write(buffer, 0, byteread);
                    }
                    fs.flush();
                }
            }
        }catch (FileNotFoundException e) {
            android.util.Log.d(TAG, "copyFile FileNotFoundException" + e.getMessage());
        }catch (Exception e) {
            android.util.Log.d(TAG, "copyFile Error: " + e.getMessage());
        }
    }

    /**
     * Builds a MediaStore video row for an mp4: the file name as title and display name, dateTaken
     * for all three date columns, the absolute path and the file's current length.
     */
    public static ContentValues getVideoContentValues(Context context, File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateTaken);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    /**
     * Versions up to M report false, since Activity.isInMultiWindowMode exists only from Android
     * N.
     */
    public static boolean isGameInMultiWindowMode() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return false;
        } else {
            return instance.isInMultiWindowMode();
        }    
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * For the light sensor values[0] is the ambient light level in lux, passed straight to
     * platform; events from any other sensor are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event)  {
        if(event.sensor == illuminanceSensor) {
            float value = event.values[0];
            platform.setIlluminance(value);
        }
    }

}
