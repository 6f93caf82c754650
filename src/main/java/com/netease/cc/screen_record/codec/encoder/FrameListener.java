package com.netease.cc.screen_record.codec.encoder;

import android.graphics.SurfaceTexture;

/**
 * What a frame producer drives on an encoder: start, one call per rendered frame, stop, release.
 */
public interface FrameListener {
    /** Sets up the encoder for the given size, frame rate and bitrate (kbps); false if it failed. */
    boolean startEncode(int width, int height, int frameRate, int bitrate);

    /** Start signal for an encoder already set up. */
    void startEncode();

    void onSurfaceCreated();

    /** A frame was drawn on the encoder's surface from textureId. */
    void frameAvailable(int textureId, SurfaceTexture surfaceTexture);

    void stopEncode();

    void release();
}
