/*
 * Drives an H.264 hardware encoder that takes its frames through a codec input Surface wrapped in
 * an EGL window surface. startEncode builds the EGL context, fixes the time base, configures and
 * starts the codec, wraps the codec's input surface and makes it current. After that, each
 * frameAvailable stamps whatever has been drawn to that surface and swaps it into the codec. Codec
 * events reach an optional Callback, and the buffer accessors go through getEncoder, which throws
 * once no codec exists. stopEncode and release tear down the codec, the surface and the EGL
 * objects.
 */
package com.netease.cc.screen_record.codec.encoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Objects;

public class VideoHardEncoder implements FrameListener {
    /**
     * Hooks for codec events with empty defaults, so a subclass overrides only the ones it needs.
     */
    public abstract static class Callback {
        public void onInputBufferAvailable(VideoHardEncoder codec, int index) {
        }

        public void onOutputBufferAvailable(VideoHardEncoder codec, int index, MediaCodec.BufferInfo info) {
        }

        public void onError(VideoHardEncoder codec, Exception e) {
        }

        public void onOutputFormatChanged(VideoHardEncoder codec, MediaFormat format) {
        }
    }

    private static final String TAG = "VideoHardEncoder";
    private EglCore mEglCore = null;                            //共享上下文
    private WindowSurface mInputWindowSurface = null;           //用于编码surface
    private Surface mInputSurface = null;
    private MediaCodec mMediaCodec = null;
    private TextureEncoderListener mEncoderListener = null;
    private byte[] mInfo;
    private byte[] mOutData = null;
    /**
     * Wall-clock milliseconds treated as video time zero; while it is zero or less, frameAvailable
     * drops frames.
     */
    private long mEncoderStartTime = 0;

    private Callback mCallback;
    private boolean mbRecording = false;

    /**
     * Forwards each MediaCodec event to mCallback, passing this wrapper in place of the raw codec;
     * it is registered only when a Callback was set before the codec was created.
     */
    private MediaCodec.Callback mCodecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            mCallback.onInputBufferAvailable(VideoHardEncoder.this, index);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            mCallback.onOutputBufferAvailable(VideoHardEncoder.this, index, info);
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            mCallback.onError(VideoHardEncoder.this, e);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            mCallback.onOutputFormatChanged(VideoHardEncoder.this, format);
        }
    };
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * The steps run in this order because the window surface wraps the Surface that initMediaCodec
     * creates, and EGL needs mEglCore before that. Any exception releases whatever was built and
     * yields false.
     */
    @Override
    public boolean startEncode(int width, int height, int frameRate, int bitrate) {
        boolean result = false;
        try {
            mbRecording = true;
            mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
            setStartTime();
            initMediaCodec(width, height, frameRate, bitrate);
            mInputWindowSurface = new WindowSurface(mEglCore, mInputSurface, true);
            makeEncoderSurfaceCurrent();
            result = true;
        } catch (Exception e) {
            mbRecording = false;
            e.printStackTrace();
            releaseEncoder();
            Log.e(TAG, "start encoder failed! width(" + width + ") height(" + height + ") fps(" + frameRate + ") vbr(" + bitrate + ")");
        }
        return result;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Picks the wall-clock start so that video timestamps line up with audio. An audio start time
     * on the same millisecond clock as nanoTime moves the start back by the time since audio
     * began: currentTime 10000, nanoTime ms 5000 and audio start 4200 give 10000 - 800 = 9200, so
     * a frame drawn now is stamped 800 ms. Without an audio start time, video time begins now.
     */
    private void setStartTime() {
        long currentTime = System.currentTimeMillis();
        long firstFrameTimeStamp = System.nanoTime() / 1000000;
        long audioStartTime = 0;
        if (mEncoderListener != null) {
            audioStartTime = mEncoderListener.getAudioStartTime();
        }
        if(audioStartTime > 0){
            mEncoderStartTime = currentTime - (firstFrameTimeStamp - audioStartTime);
        }else {
            mEncoderStartTime = currentTime;
        }
        Log.i(TAG, "handleStartRecording record video start time is : " + mEncoderStartTime + " audio start time is:" + audioStartTime);
    }

    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video

    private void initMediaCodec(int width, int height, int frameRate, int bitrate) {
        // An existing codec is kept as it is, so a second call with other sizes changes nothing.
        if (mMediaCodec == null) {
            try {
                MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
                // The Surface color format lets the codec take input from createInputSurface
                // rather than from byte buffers.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                // bitrate is taken in kbit/s: 2000 becomes 2000000 bit/s.
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                // One key frame each second.
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
                mMediaCodec.setCallback(mCallback == null ? null : mCodecCallback);
                mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // createInputSurface has to come after configure and before start.
                mInputSurface = mMediaCodec.createInputSurface();
                Log.d(TAG, "===============create input surface=============");
                mMediaCodec.start();
            } catch (Exception e) {
                e.printStackTrace();
                // A codec that failed to configure or start is dropped, so the next start makes a
                // new one.
                if (mMediaCodec != null) {
                    mMediaCodec.release();
                    mMediaCodec = null;
                }
            }
        }
    }

    public void makeEncoderSurfaceCurrent() {
        mInputWindowSurface.makeCurrent();
    }

    @Override
    public void frameAvailable(int textureId, SurfaceTexture mFilterTexture) {
        // Frames that arrive before startEncode has set a start time are dropped.
        if (mEncoderStartTime <= 0) {
            return;
        }
        long currentTimeStamp = System.currentTimeMillis() - mEncoderStartTime;
        // EGL presentation time is in nanoseconds: 1500 ms since the start becomes 1500000000.
        long timeStamp = (currentTimeStamp * 1000 * 1000);
        mInputWindowSurface.setPresentationTime(timeStamp);
        // Swapping hands the frame drawn on the current context to the codec's input surface.
        mInputWindowSurface.swapBuffers();
    }

    @Override
    public void startEncode() {
    }

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void stopEncode() {
        mbRecording = false;
        releaseEncoder();
    }

    /**
     * Throws NullPointerException with a message when no codec exists, that is before startEncode
     * succeeds or after a stop or release.
     */
    protected final MediaCodec getEncoder() {
        return Objects.requireNonNull(mMediaCodec, "doesn't prepare()");
    }

    public final ByteBuffer getOutputBuffer(int index) {
        return getEncoder().getOutputBuffer(index);
    }

    public final ByteBuffer getInputBuffer(int index) {
        return getEncoder().getInputBuffer(index);
    }

    public final void queueInputBuffer(int index,
                                       int offset,
                                       int size,
                                       long presentationTimeUs,
                                       int flags) {
        getEncoder().queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    /**
     * Passing false returns the buffer to the codec without rendering it anywhere.
     */
    public final void releaseOutputBuffer(int index) {
        getEncoder().releaseOutputBuffer(index, false);
    }

    /**
     * Each field is nulled after it is released, so a second call does nothing; an exception is
     * printed and not rethrown.
     */
    private void releaseEncoder() {
        try {
            mbRecording = false;

            if (mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }
            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }
            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
            if (mInputWindowSurface != null) {
                mInputWindowSurface.release();
                mInputWindowSurface = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides what releaseEncoder frees, this also drops the buffer info and the listener.
     */
    @Override
    public void release() {
        releaseEncoder();

        mInfo = null;
        mBufferInfo = null;
        mEncoderListener = null;
    }
}
