// Stand-in for the device's encoder input surface, EGL presentation clock and GPU draw calls under Robolectric.
package com.netease.cc.screen_record.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaCodec;

public class DeviceShadows {
    /** Robolectric's codec gives no input surface; a device encoder does, unless it has none to give. */
    @Implements(MediaCodec.class)
    public static class EncoderInputSurface extends ShadowMediaCodec {
        public static boolean available = true;

        @Implementation
        protected Surface createInputSurface() {
            return available ? new Surface(new SurfaceTexture(0)) : null;
        }
    }

    /** Keeps the timestamps EGL would give the encoder's frames. */
    @Implements(EGLExt.class)
    public static class PresentationClock {
        public static final java.util.List<Long> times = new java.util.ArrayList<>();

        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay dpy, EGLSurface sur, long nsecs) {
            times.add(nsecs);
            return true;
        }
    }

    /** Counts the quads the GPU would draw. */
    @Implements(GLES20.class)
    public static class DrawCounter extends ShadowGLES20 {
        public static int draws;

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws++;
        }
    }
}
