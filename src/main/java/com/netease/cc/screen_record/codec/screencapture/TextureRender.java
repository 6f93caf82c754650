package com.netease.cc.screen_record.codec.screencapture;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a 2D texture (a watermark) as a blended quad over what the bound framebuffer holds.
 */
public class TextureRender {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    private int mProgram = 0;
    private int mOutputWidth = 0;
    private int mOutputHeight = 0;

    /** Needs a current GL context. */
    public void init() {
        if (mProgram == 0) {
            mProgram = GlUtil.createProgram(GlUtil.VERTEX_SHADER, FRAGMENT_SHADER);
        }
    }

    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /** vertex places the quad in the frame; texCoord maps the texture onto it. */
    public void renderToTexture(int textureId, FloatBuffer vertex, FloatBuffer texCoord) {
        if (mProgram == 0 || textureId == -1 || vertex == null || texCoord == null) {
            return;
        }
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        }
        // Bitmaps upload premultiplied, so the source adds as is.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GlUtil.drawQuad(mProgram, GLES20.GL_TEXTURE_2D, textureId, vertex, texCoord);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void resetOpenGlData() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    public void release() {
        resetOpenGlData();
    }
}
