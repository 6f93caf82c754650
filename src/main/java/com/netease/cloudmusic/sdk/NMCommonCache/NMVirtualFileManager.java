package com.netease.cloudmusic.sdk.NMCommonCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A directory of whole cached files, one per key, kept under a total size: the files used least
 * recently go first. A max size of 0 or less sets no limit.
 */
public class NMVirtualFileManager {
    private static final String TEMP_SUFFIX = ".tmp";

    private final File dir;
    private final long maxSize;

    public NMVirtualFileManager(String dir, long maxSize) {
        this.dir = new File(dir);
        this.maxSize = maxSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /** The whole file for key, or null; a hit counts as a use. */
    public synchronized File getCompleteFile(String key) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /** A file to write key's content into before commit. */
    public synchronized File newTempFile(String key) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create cache dir " + dir);
        }
        return new File(dir, key + TEMP_SUFFIX);
    }

    /** Makes a written temp file key's whole file, then trims the directory to the max size. */
    public synchronized void commit(String key, File temp) throws IOException {
        File file = new File(dir, key);
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot commit cache file " + file);
        }
        file.setLastModified(System.currentTimeMillis());
        trim(file);
    }

    private void trim(File keep) {
        if (maxSize <= 0) {
            return;
        }
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().endsWith(TEMP_SUFFIX));
        if (files == null) {
            return;
        }
        List<File> oldestFirst = new ArrayList<>(Arrays.asList(files));
        oldestFirst.sort(Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : oldestFirst) {
            total += f.length();
        }
        for (File f : oldestFirst) {
            if (total <= maxSize) {
                break;
            }
            long length = f.length();
            if (!f.equals(keep) && f.delete()) {
                total -= length;
            }
        }
    }
}
