package tv.danmaku.cc.media.player.log;

import android.util.Log;

import tv.danmaku.cc.media.player.ConfigHelper;

/**
 * Writes each message to logcat and, while logging is enabled, to LogManager's file.
 * Levels: -1 time, 0 verbose, 1 debug, 2 info, 3 warn, 4 error.
 */
public class LogUtil {
    public static final int LEVEL_TIME = -1;
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;

    public static void t(String tag, String msg) {
        Log.v(tag, msg);
        toFile(LEVEL_TIME, tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        toFile(LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        toFile(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        toFile(LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        toFile(LEVEL_WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toFile(LEVEL_ERROR, tag, msg);
    }

    private static void toFile(int level, String tag, String msg) {
        if (ConfigHelper.getLogEnable()) {
            LogManager.getInstance().write(level, tag, msg);
        }
    }
}
