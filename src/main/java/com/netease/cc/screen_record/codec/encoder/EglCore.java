/*
 * Sets up one EGL display, an RGBA8888 GLES 2 config and a context, optionally shared with another
 * context and marked recordable. It then wraps the EGL calls on window surfaces made from them. A
 * caller creates a surface, makes it current, draws, optionally sets a presentation time and
 * swaps. The surface methods all use the display kept by the constructor, and surface creation
 * also uses its config. release clears the display, context and config.
 */
package com.netease.cc.screen_record.codec.encoder;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * EGL display, config and GLES 2 context; WindowSurfaces are made from it.
 */
public class EglCore {
    /** The surfaces will feed a video encoder. */
    public static final int FLAG_RECORDABLE = 0x01;
    private static final String TAG = "EglCore";

    /**
     * EGL_NO_DISPLAY after release; releaseSurface and release check it before calling EGL.
     */
    private EGLDisplay mEGLDisplay;
    private EGLContext mEGLContext;
    private EGLConfig mEGLConfig;

    /** Throws RuntimeException when EGL cannot be set up. */
    public EglCore(EGLContext sharedContext, int flags) {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // The attributes are key/value pairs ending in EGL_NONE. With FLAG_RECORDABLE the last
        // pair is EGL_RECORDABLE_ANDROID = 1. Otherwise that key slot holds EGL_NONE, which ends
        // the list early, so the trailing 1 and EGL_NONE are never read.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGLExt.EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        // num is used twice: eglInitialize writes the major version to num[0] and the minor to
        // num[1]. eglChooseConfig then overwrites num[0] with the number of matching configs.
        int[] num = new int[2];
        // The checks short-circuit in order, so a failed eglInitialize skips choosing a config;
        // zero matching configs also count as failure.
        if (mEGLDisplay == null || mEGLDisplay == EGL14.EGL_NO_DISPLAY
                || !EGL14.eglInitialize(mEGLDisplay, num, 0, num, 1)
                || !EGL14.eglChooseConfig(mEGLDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
            throw new RuntimeException("unable to set up EGL display/config, flags " + flags);
        }
        mEGLConfig = configs[0];
        // A null shared context becomes EGL_NO_CONTEXT, giving an unshared context; the attribute
        // list asks for client version 2.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig,
                sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (mEGLContext == null || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public EGLSurface createWindowSurface(Surface surface) {
        if (surface == null) {
            throw new RuntimeException("no surface");
        }
        // The surface uses the config chosen in the constructor, so its format matches the context
        // that will be made current on it.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        if (!EGL14.eglMakeCurrent(mEGLDisplay, eglSurface, eglSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(mEGLDisplay, eglSurface);
    }

    /** Timestamp, in nanoseconds, the encoder gives the next swapped frame. */
    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        // A failure only logs a warning, so the caller's following swap still goes ahead.
        if (!EGLExt.eglPresentationTimeANDROID(mEGLDisplay, eglSurface, nsecs)) {
            Log.w(TAG, "eglPresentationTimeANDROID failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public void releaseSurface(EGLSurface eglSurface) {
        // After release the display is EGL_NO_DISPLAY, and this does nothing.
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
        }
    }

    /** Frees the context and display; terminating also frees surfaces left. A second call does nothing. */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first means the context is not current when destroyed, so EGL can free it
            // at once instead of when it stops being current.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLConfig = null;
    }
}
