/*
 * Static GL ES 2 helpers used by the capture renderers to make textures, build shader programs
 * from the shared vertex shader and a caller's fragment shader, and draw a textured full-frame
 * quad. Every call needs a GL context current on the calling thread. Vertex data travels in
 * direct, native-order FloatBuffers positioned at 0. Errors are logged rather than thrown, so a
 * failure shows up as a 0 program or a logged glError.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers for the capture path: textures, shader programs and the full-frame quad.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /** Full-frame quad (triangle strip) and its texture coordinates. */
    public static final float[] FULL_QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Pairs with FULL_QUAD corner for corner: clip (-1,-1) takes texture (0,0) and clip (1,1)
     * takes texture (1,1). ScreenFBO scales a copy of the quad but keeps these coordinates.
     */
    public static final float[] FULL_TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * Passes the position straight to clip space and forwards the texture coordinate. Fragment
     * shaders paired with it must read vTexCoord and a sampler named sTexture, which drawQuad
     * sets.
     */
    public static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";

    /** New external (OES) texture for a SurfaceTexture, linear filtered, clamped at the edges. */
    public static int getExternalOESTextureID() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Leaves no texture bound on return. No storage is allocated here, so a 2D texture needs
     * glTexImage2D before use, as ScreenFBO.prepareFbo does.
     */
    public static int createTexture(int target) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(target, tex[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return tex[0];
    }

    /** Compiles and links a program; 0 when either step fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vs == 0 || fs == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // Attached shaders are only flagged by delete, and are freed along with the program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On a link failure the info log is logged and the program deleted, so callers receive
        // either 0 or a linked program.
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Draws a textured triangle-strip quad with program's aPosition/aTexCoord. */
    public static void drawQuad(int program, int target, int textureId, FloatBuffer vertex, FloatBuffer texCoord) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // The sampler reads unit 0, the unit just activated. A program without sTexture gets
        // location -1, and GL ignores a uniform set at -1.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex with an 8-byte stride, read from each buffer's current position,
        // which createFloatBuffer leaves at 0.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertex);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, texCoord);
        // Four vertices as a strip form the quad's two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        checkGlError("drawQuad");
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        // The buffer is direct and native-order because GL reads client vertex arrays from native
        // memory. At 4 bytes per float, FULL_QUAD's 8 floats take 32 bytes.
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Resetting the position to 0 matters: glVertexAttribPointer starts reading at the
        // buffer's position.
        fb.put(values).position(0);
        return fb;
    }

    public static void checkGlError(String op) {
        // glGetError returns and clears one error flag per call, so other pending errors remain
        // for the next check.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
