/*
 * Wraps the EGL14 steps for GLES 2 drawing into a SurfaceTexture. eglSetup picks an RGBA8888
 * config and makes a context, createEglSurface builds a window surface on that config, makeCurrent
 * binds both, and swapSurfaceBuffers posts each frame. The fields carry state between these calls,
 * so they must run in that order. release undoes all of it and resets the fields so setup can run
 * again.
 */
package tv.danmaku.cc.media.player.egl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import tv.danmaku.cc.media.player.log.CCLog;

/**
 * One GLES 2 EGL context with one window surface, used on the thread that set it up.
 */
public class EglContextWrapper {
    /** eglSetup flag: the surface may feed a video encoder. */
    public static final int FLAG_RECORDABLE = 0x01;
    private static final String TAG = "EglContextWrapper";

    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;
    private EGLConfig mConfig;

    /** Context sharing objects with shared (may be null); false if EGL refused. */
    public boolean eglSetup(EGLContext shared, int flags) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGLExt.EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        // eglInitialize writes the major and minor EGL version into num[0] and num[1];
        // eglChooseConfig then overwrites num[0] with the matching config count, so 0 means none.
        int[] num = new int[2];
        if (mDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mDisplay, num, 0, num, 1)
                || !EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
            CCLog.e(TAG, "no EGL display/config: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return false;
        }
        mConfig = configs[0];
        // A null shared context gives a standalone context; otherwise textures and buffers are
        // shared with it.
        mContext = EGL14.eglCreateContext(mDisplay, mConfig, shared == null ? EGL14.EGL_NO_CONTEXT : shared,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
            CCLog.e(TAG, "eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return false;
        }
        return true;
    }

    public boolean createEglSurface(SurfaceTexture surfaceTexture) {
        // Before a successful eglSetup mConfig is null, so no surface is made and the result is
        // false.
        if (mConfig != null && surfaceTexture != null) {
            mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surfaceTexture, new int[]{EGL14.EGL_NONE}, 0);
        }
        return hasSurface();
    }

    public boolean makeCurrent() {
        boolean ok = hasSurface() && EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
        if (!ok) {
            CCLog.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return ok;
    }

    /** Posts what was drawn on the surface. */
    public boolean swapSurfaceBuffers() {
        return hasSurface() && EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    public void release() {
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first lets the surface and context be freed at once, since EGL defers
            // destroying ones still current.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (hasSurface()) {
                EGL14.eglDestroySurface(mDisplay, mSurface);
            }
            if (mContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mDisplay, mContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);
        }
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mSurface = EGL14.EGL_NO_SURFACE;
        mConfig = null;
    }

    private boolean hasSurface() {
        // eglCreateWindowSurface returns EGL_NO_SURFACE on failure; null is checked as well.
        return mSurface != null && mSurface != EGL14.EGL_NO_SURFACE;
    }
}
