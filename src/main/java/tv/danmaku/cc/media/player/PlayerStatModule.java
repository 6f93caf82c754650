/*
 * Gathers player statistics: process memory use, the OS release, the device brand and model, and
 * an on-screen draw rate. The draw rate counts only when ConfigHelper's stat flag is on.
 */
package tv.danmaku.cc.media.player;

import android.os.Build;
import android.os.Debug;

public class PlayerStatModule {
    private static long   lastDrawTime = 0;
    private static int    drawScreen   = 0;

    //get app memory
    public  static int    getAppMemory() {
        int memSize = 0;
        int privateClean = 0, privateDirty = 0;
        int pss = 0, sharedClean = 0, sharedDirty = 0;
        int swappablePss = 0;

        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            privateClean = memoryInfo.getTotalPrivateClean();
        privateDirty = memoryInfo.getTotalPrivateDirty();
        pss = memoryInfo.getTotalPss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            sharedClean = memoryInfo.getTotalSharedClean();
        sharedDirty = memoryInfo.getTotalSharedDirty();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            swappablePss = memoryInfo.getTotalSwappablePss();

        // The totals are in kB, so dividing by 1024 gives an approximate MB figure. The
        // KITKAT-only totals stay 0 below that API level.
        memSize = privateClean + privateDirty + pss + sharedClean + sharedDirty + swappablePss;

        memSize /= 1024;

        return memSize;
    };

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    };

    public static String getDeviceName() {
        String deviceBrand = Build.BRAND;
        String deviceProductName = Build.MODEL;
        return deviceBrand + "-" + deviceProductName;
    };

    /**
     * Meant to be called once per drawn frame. It returns -1 except on the call that closes a
     * window of at least 1000 ms. Example: the first call at 0 ms stores the time, 59 calls before
     * 1000 ms raise drawScreen to 59, and a call at 1005 ms returns 59 and starts a new window.
     */
    public static int    calDrawScreenFps() {
        int fps = -1;

        if (ConfigHelper.getPlayerStatEnable()) {
            long curTime = System.currentTimeMillis();
            if (lastDrawTime <= 0) {
                lastDrawTime = System.currentTimeMillis();
            } else {
                if (curTime - lastDrawTime >= 1000L) {
                    fps = drawScreen;
                    drawScreen = 0;
                    lastDrawTime = curTime;
                } else
                    drawScreen++;
            }
        }
        return fps;
    };
}
