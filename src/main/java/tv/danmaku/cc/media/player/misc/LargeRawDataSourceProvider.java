/*
 * Serves reads of an asset through native helper calls. The size comes from the
 * AssetFileDescriptor, while the bytes come from a native asset handle opened by setAssetManger(),
 * so that method must be called before readAt(). close() releases both the descriptor and the
 * handle.
 */
package tv.danmaku.cc.media.player.misc;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

import tv.danmaku.cc.media.player.nativeHelper.NativeHelperApi;

public class LargeRawDataSourceProvider implements IMediaDataSource {
    private final String TAG = "IJKMEDIA-RDS";

    private AssetFileDescriptor mDescriptor;
    private NativeHelperApi mNativeHelperApi = new NativeHelperApi();
    /**
     * This native handle stays 0 until setAssetManger() is called.
     */
    private long mNativeAssetPtr;

    public LargeRawDataSourceProvider(AssetFileDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public void setAssetManger(AssetManager manager, String file_path) {
        mNativeAssetPtr = mNativeHelperApi.openAsset(manager, file_path);
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        int readed = -1;
        // A position at or past the length is the end of the stream. For example, length 100 at
        // position 100 gives -1.
        if (position >= mDescriptor.getLength()) {
            Log.d(TAG, String.format("position(%d) >= mDescriptor.getLength()(%d)", position, mDescriptor.getLength()));
            return readed;
        }

        int real_readed = size;
        // Example: with length 100, position 90 and size 20, 10 bytes are requested. That count is
        // then capped at buffer.length.
        if (size + position >= mDescriptor.getLength()) {
            real_readed = (int)(mDescriptor.getLength() - position);
            if (real_readed > buffer.length) {
                real_readed = buffer.length;
            }
        }

        // The native call's return value is passed through as the byte count.
        readed = mNativeHelperApi.readAsset(position, buffer, offset, real_readed, mNativeAssetPtr);
        return readed;
    }

    @Override
    public long getSize() throws IOException {
        return mDescriptor.getLength();
    }

    @Override
    public void close() throws IOException {
        // Because mDescriptor is cleared afterward, a second close() does nothing.
        if (mDescriptor != null) {
            mDescriptor.close();
            mNativeHelperApi.closeAsset(mNativeAssetPtr);
        }
        mDescriptor = null;
    }
}
