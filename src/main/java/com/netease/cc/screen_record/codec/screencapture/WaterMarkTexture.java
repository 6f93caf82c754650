package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

/**
 * A watermark Bitmap as a GL texture with the quad that places it in the frame: scaled from the
 * frame height its resolution type names (0 480p, 1 720p, 2 1080p), at the right-bottom corner
 * (an external one at the left-top corner).
 */
public class WaterMarkTexture {
    private static final int[] REFERENCE_HEIGHT = {480, 720, 1080};
    /** Gap to the frame edges, in pixels of the reference frame. */
    private static final int MARGIN = 16;
    /** Texture coordinates flipped for the Bitmap's top-down rows. */
    private static final FloatBuffer FLIPPED_TEXTURE = GlUtil.createFloatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});

    private Bitmap mBitmap;
    private int mResolutionType;
    private boolean mDirty = false;
    private boolean mExternal = false;
    private int mTextureId = -1;
    private int mFrameWidth;
    private int mFrameHeight;
    private FloatBuffer mVertex;

    /** Frame size the watermark is placed in. */
    public void init(int frameWidth, int frameHeight) {
        mFrameWidth = frameWidth;
        mFrameHeight = frameHeight;
        mDirty = mBitmap != null;
    }

    /** The texture is (re)loaded from the bitmap on the next updateTexture. */
    public void setBitmap(Bitmap bitmap, int watermarkResolutionType) {
        mBitmap = bitmap;
        mResolutionType = watermarkResolutionType;
        mDirty = bitmap != null;
    }

    public void setExternalWaterMark(boolean external) {
        mExternal = external;
        mDirty = mBitmap != null;
    }

    /** On the GL thread: uploads a newly set bitmap and places it; otherwise does nothing. */
    public void updateTexture() {
        if (!mDirty || mBitmap == null || mBitmap.isRecycled() || mFrameWidth <= 0 || mFrameHeight <= 0) {
            return;
        }
        if (mTextureId == -1) {
            mTextureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        mVertex = GlUtil.createFloatBuffer(placeQuad(mBitmap.getWidth(), mBitmap.getHeight()));
        mDirty = false;
    }

    public int getTextureId() {
        return mTextureId;
    }

    /** Quad placing the watermark in the frame; null until a bitmap is loaded. */
    public FloatBuffer getRBVertex() {
        return mVertex;
    }

    public FloatBuffer getFBTexture() {
        return FLIPPED_TEXTURE;
    }

    public void release() {
        if (mTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }
        mBitmap = null;
        mVertex = null;
        mDirty = false;
    }

    /** Triangle strip in normalized coordinates, y up. */
    private float[] placeQuad(int bitmapWidth, int bitmapHeight) {
        float scale = 1f;
        if (mResolutionType >= 0 && mResolutionType < REFERENCE_HEIGHT.length) {
            scale = (float) Math.min(mFrameWidth, mFrameHeight) / REFERENCE_HEIGHT[mResolutionType];
        }
        float w = bitmapWidth * scale;
        float h = bitmapHeight * scale;
        float margin = MARGIN * scale;
        float left = mExternal ? margin : mFrameWidth - margin - w;
        float bottom = mExternal ? mFrameHeight - margin - h : margin;
        float x0 = left / mFrameWidth * 2f - 1f;
        float x1 = (left + w) / mFrameWidth * 2f - 1f;
        float y0 = bottom / mFrameHeight * 2f - 1f;
        float y1 = (bottom + h) / mFrameHeight * 2f - 1f;
        return new float[]{x0, y0, x1, y0, x0, y1, x1, y1};
    }
}
