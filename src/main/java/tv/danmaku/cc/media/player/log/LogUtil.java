/*
 * Sends every message to Android's logcat at the matching priority and also hands it, with a
 * numeric level, to the LogManager singleton's write when ConfigHelper.getLogEnable() is true. The
 * time level -1 goes to logcat as verbose, so only the file copy tells it apart from v.
 */
package tv.danmaku.cc.media.player.log;

import android.util.Log;

import tv.danmaku.cc.media.player.ConfigHelper;

/**
 * Writes each message to logcat and, while logging is enabled, to LogManager's file.
 * Levels: -1 time, 0 verbose, 1 debug, 2 info, 3 warn, 4 error.
 */
public class LogUtil {
    public static void t(String tag, String msg) {
        Log.v(tag, msg);
        toFile(-1, tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        toFile(0, tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        toFile(1, tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        toFile(2, tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        toFile(3, tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toFile(4, tag, msg);
    }

    private static void toFile(int level, String tag, String msg) {
        // The flag is read on each call, so switching it affects the very next message.
        if (ConfigHelper.getLogEnable()) {
            LogManager.getInstance().write(level, tag, msg);
        }
    }
}
