/*
 * Holds process-wide logging and statistics switches. They are filled either by setLogConfig or by
 * readConfigFile from a key=value properties file. Both paths map the level name to a number with
 * getLogLevel and pass the path and level to LogManager's init. The getters expose the flags to
 * other player code, such as PlayerStatModule.
 */
package tv.danmaku.cc.media.player;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import tv.danmaku.cc.media.player.log.LogManager;

/*
log format:

ijk_enable_log=0
ijk_log_level=verbose

 */
public class ConfigHelper {

    private static String mLogConfigPath = "/sdcard/cclive.properties";
    private static boolean mEnableLog = false;
    private static boolean mEnablePlayerTrace = false;
    /**
     * Default level name, used when no level is given; readConfigFile may replace it.
     */
    private static String mLogLevel = "warn";
    private static String mLogFilePath = "/sdcard/cclive.log";
    private static boolean mEnableStat = false;

    public static String IJK_ENABLE_LOG = "ijk_enable_log";
    public static String IJK_LOG_LEVEL = "ijk_log_level";
    public static String IJK_LOG_PATH = "ijk_log_path";
    public static String IJK_ENABLE_STAT = "ijk_enable_stat";

    /**
     * Only turns logging on: false leaves the current flag and LogManager as they are. levelStr
     * must be non-null, and an empty string falls back to mLogLevel.
     */
    public static void setLogConfig(boolean enable, String levelStr, String pathStr) {
        if (enable) {
            mEnableLog = true;
            LogManager.getInstance().init(pathStr, (levelStr.isEmpty() ? getLogLevel(mLogLevel) : getLogLevel(levelStr.toLowerCase())));
        }
    }

    public static boolean getLogEnable() {
        return mEnableLog;
    }

    public static boolean getPlayerTraceEnable() {
        return mEnablePlayerTrace;
    }

    public static boolean getPlayerStatEnable() { return mEnableStat;}

    private static int  getLogLevel(String levelStr) {
        // Case-insensitive mapping: verbose 0, debug 1, info 2, warn 3, error 4, trace -1. Any
        // other name, such as "fatal", stays 0.
        int level = 0;

        if (levelStr.toLowerCase().equals("verbose"))
            level = 0;
        else if (levelStr.toLowerCase().equals("info"))
            level = 2;
        else if (levelStr.toLowerCase().equals("debug"))
            level = 1;
        else if (levelStr.toLowerCase().equals("warn"))
            level = 3;
        else if (levelStr.toLowerCase().equals("error"))
            level = 4;
        else if (levelStr.toLowerCase().equals("trace")) {
            level = -1;
        }

        return level;
    }

    public static void readConfigFile() {

        mEnablePlayerTrace = false;
        mEnablePlayerTrace = false;
        Properties properties = new Properties();
        File file = new File(mLogConfigPath);

        // A missing file or a failed load leaves every flag as it was, apart from the player trace
        // flag reset above.
        if (!file.exists()) {
            Log.d("IJKMEDIA", "Read config. null file.");
        } else {
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Only the exact value "1" enables a flag, so "true" or "yes" disable it. An absent
            // key keeps the old value.
            if (properties.getProperty(IJK_ENABLE_LOG) != null)
                mEnableLog = properties.getProperty(IJK_ENABLE_LOG).equals("1");
            if (properties.getProperty(IJK_ENABLE_STAT) != null)
                mEnableStat = properties.getProperty(IJK_ENABLE_STAT).equals("1");
            // Level and path are read only when logging is enabled. An absent or empty
            // ijk_log_path falls back to mLogFilePath.
            if (mEnableLog) {
                mLogLevel = properties.getProperty(IJK_LOG_LEVEL, mLogLevel);
                String pathProperty = properties.getProperty(IJK_LOG_PATH);
                Log.d("IJKMEDIA", "Read config. " +
                        "ijk_enable_log=" + mEnableLog +
                        " ijk_log_level=" + mLogLevel +
                        " ijk_log_path=" + pathProperty +
                        " getLogLevel=" + getLogLevel(mLogLevel) +
                        " enableStat=" + mEnableStat);
                LogManager.getInstance().init(((pathProperty == null || pathProperty.equals("")) ? mLogFilePath : pathProperty),getLogLevel(mLogLevel));
            }
        }
    }
}
