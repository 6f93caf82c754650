package com.netease.cc.screen_record.codec.screencapture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Renders the screen's OES texture, fitted to the output size, into a framebuffer object
 * (whose texture getTextureId gives) or straight into the current surface.
 */
public class ScreenFBO {
    private static final String OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    private int mInputWidth;
    private int mInputHeight;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mProgram = 0;
    private int mFrameBuffer = 0;
    private int mFboTextureId = -1;
    private int mFboWidth = 0;
    private int mFboHeight = 0;
    private FloatBuffer mVertex;
    private final FloatBuffer mTexCoord = GlUtil.createFloatBuffer(GlUtil.FULL_TEXTURE);

    public ScreenFBO(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
        mOutputWidth = width;
        mOutputHeight = height;
        updateVertex();
    }

    /** Needs a current GL context; builds the program and, in FBO mode, the FBO. */
    public void init(boolean bRender2FBO) {
        if (mProgram == 0) {
            mProgram = GlUtil.createProgram(GlUtil.VERTEX_SHADER, OES_FRAGMENT_SHADER);
        }
        if (bRender2FBO) {
            prepareFbo();
        }
    }

    public void setInputSize(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
        updateVertex();
    }

    /** The FBO is resized on the next render. */
    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        updateVertex();
    }

    /**
     * Draws the OES texture. In FBO mode the FBO stays bound afterwards, so overlays drawn next
     * land in it too.
     */
    public void renderToTexture(int oesTextureId, boolean bRender2FBO) {
        if (mProgram == 0 || oesTextureId == -1) {
            return;
        }
        if (bRender2FBO) {
            prepareFbo();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bRender2FBO ? mFrameBuffer : 0);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlUtil.drawQuad(mProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId, mVertex, mTexCoord);
    }

    /** The FBO's texture, or -1 when there is no FBO. */
    public int getTextureId() {
        return mFboTextureId;
    }

    public void resetOpenGLData() {
        if (mFrameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
            mFrameBuffer = 0;
        }
        if (mFboTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mFboTextureId}, 0);
            mFboTextureId = -1;
        }
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        mFboWidth = 0;
        mFboHeight = 0;
    }

    public void release() {
        resetOpenGLData();
    }

    /** Makes the FBO and its RGBA texture at the output size, or resizes them. */
    private void prepareFbo() {
        if (mFboTextureId != -1 && mFboWidth == mOutputWidth && mFboHeight == mOutputHeight) {
            return;
        }
        if (mFboTextureId == -1) {
            mFboTextureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
            int[] fb = new int[1];
            GLES20.glGenFramebuffers(1, fb, 0);
            mFrameBuffer = fb[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFboTextureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mOutputWidth, mOutputHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFboTextureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        mFboWidth = mOutputWidth;
        mFboHeight = mOutputHeight;
        GlUtil.checkGlError("prepareFbo");
    }

    /** Scales the quad so the input keeps its aspect ratio inside the output (letterbox). */
    private void updateVertex() {
        float sx = 1f;
        float sy = 1f;
        if (mInputWidth > 0 && mInputHeight > 0 && mOutputWidth > 0 && mOutputHeight > 0) {
            float in = (float) mInputWidth / mInputHeight;
            float out = (float) mOutputWidth / mOutputHeight;
            if (in > out) {
                sy = out / in;
            } else {
                sx = in / out;
            }
        }
        float[] v = GlUtil.FULL_QUAD.clone();
        for (int i = 0; i < v.length; i += 2) {
            v[i] *= sx;
            v[i + 1] *= sy;
        }
        mVertex = GlUtil.createFloatBuffer(v);
    }
}
