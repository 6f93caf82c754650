/*
 * Serves positioned reads from Android assets through numeric handles. openAsset opens an asset
 * for random access, marks its start and stores the stream with a position counter in a static
 * concurrent map. readAsset moves that stream to the requested offset and fills the buffer, and
 * closeAsset removes and closes it. Reads on one handle are serialized by locking its map entry.
 */
package tv.danmaku.cc.media.player.nativeHelper;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Asset access by handle: openAsset gives a handle (0 on failure) kept in a table until closeAsset.
 */
public class NativeHelperApi {
    private static final String TAG = "IJKMEDIA-NHA";
    private static final Map<Long, OpenAsset> sAssets = new ConcurrentHashMap<>();
    /**
     * Starts at 1 so that 0 can only mean failure from openAsset.
     */
    private static final AtomicLong sNextHandle = new AtomicLong(1);

    private static class OpenAsset {
        final InputStream in;
        long position;

        OpenAsset(InputStream in) {
            this.in = in;
        }
    }

    public long openAsset(AssetManager manager, String path) {
        try {
            InputStream in = manager.open(path, AssetManager.ACCESS_RANDOM);
            // Marks the start so a read before the current position can go back.
            in.mark(Integer.MAX_VALUE);
            long handle = sNextHandle.getAndIncrement();
            sAssets.put(handle, new OpenAsset(in));
            return handle;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "openAsset " + path + " failed: " + e);
            return 0;
        }
    }

    /** Reads size bytes at position; returns the count read, or -1 on a bad handle, error or end. */
    public int readAsset(long position, byte[] buffer, int offset, int size, long handle) {
        OpenAsset asset = sAssets.get(handle);
        if (asset == null || position < 0) {
            return -1;
        }
        synchronized (asset) {
            try {
                // The stream cannot seek backwards, so it rewinds to the mark at 0 and skips
                // forward; for example, at position 500 a read at 100 resets and then skips 100.
                if (position < asset.position) {
                    asset.in.reset();
                    asset.position = 0;
                }
                // skip may move fewer bytes than asked, so it loops; a skip of 0 or less is
                // treated as running past the end and returns -1.
                while (asset.position < position) {
                    long skipped = asset.in.skip(position - asset.position);
                    if (skipped <= 0) {
                        return -1;
                    }
                    asset.position += skipped;
                }
                int total = 0;
                while (total < size) {
                    int n = asset.in.read(buffer, offset + total, size - total);
                    if (n < 0) {
                        break;
                    }
                    total += n;
                    asset.position += n;
                }
                // A nonzero request that got no bytes counts as end of data, while a size of 0
                // returns 0.
                return (total == 0 && size > 0) ? -1 : total;
            } catch (IOException e) {
                Log.e(TAG, "readAsset failed: " + e);
                return -1;
            }
        }
    }

    public void closeAsset(long handle) {
        OpenAsset asset = sAssets.remove(handle);
        if (asset != null) {
            try {
                asset.in.close();
            } catch (IOException e) {
                Log.e(TAG, "closeAsset failed: " + e);
            }
        }
    }
}
