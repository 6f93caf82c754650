/*
 * Keeps one process-wide log file that gets timestamped lines once init has opened it; before
 * that, or after a failed open, write drops every line. Each line is flushed at once, and init,
 * write and the shared date formatter are used only under the instance lock.
 */
package tv.danmaku.cc.media.player.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines at or above the configured level to one file.
 */
public class LogManager {
    private static final String TAG = "IJKMEDIA-LOG";
    /**
     * Letters indexed by level + 1, so levels run from -1 (T) to 4 (E); e.g. level 2 prints I.
     */
    private static final String LEVEL_CHARS = "TVDIWE";
    private static final LogManager sInstance = new LogManager();

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private Writer mWriter;
    private int mLevel;

    public static LogManager getInstance() {
        return sInstance;
    }

    /** Opens (appending) the file at path; a later init replaces the earlier file and level. */
    public synchronized void init(String path, int level) {
        // The old file is closed first and stays closed if the new one cannot be opened.
        closeWriter();
        mLevel = level;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            mWriter = new FileWriter(file, true);
        } catch (IOException e) {
            Log.e(TAG, "cannot open log file " + path + ": " + e);
        }
    }

    synchronized void write(int level, String tag, String msg) {
        // Lines below the level from init are dropped; e.g. with level 3, a level 2 line is
        // skipped.
        if (mWriter == null || level < mLevel) {
            return;
        }
        try {
            mWriter.write(mDateFormat.format(new Date()) + " " + LEVEL_CHARS.charAt(level + 1) + "/" + tag + ": " + msg + "\n");
            mWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "log write failed: " + e);
        }
    }

    private void closeWriter() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException ignored) {
            }
            mWriter = null;
        }
    }
}
