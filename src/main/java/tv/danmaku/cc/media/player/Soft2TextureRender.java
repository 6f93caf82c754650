/*
 * Draws frames on a dedicated handler thread into an EGL window surface backed by a
 * SurfaceTexture. start() creates the thread and its handler. Each onRequestUpdateTexture() queues
 * an EGL setup message the first time after start() and then a draw message. A draw clears the
 * surface to red, lets the callback render at the requested size and swaps buffers. stop() queues
 * EGL teardown and waits for the thread to exit. mLock guards mHandler and initEgl against callers
 * on other threads, while mEglContext is read and written only inside handleMessage on the render
 * thread.
 */
package tv.danmaku.cc.media.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import tv.danmaku.cc.media.player.egl.EglContextWrapper;
import tv.danmaku.cc.media.player.log.CCLog;

public class Soft2TextureRender {

    /**
     * Message codes for the render thread's handler. Setup and draw carry the width in arg1 and
     * the height in arg2.
     */
    private final static int MSG_SETUP_EGL = 0x0064;
    private final static int MSG_DRAW = 0x0065;
    private final static int MSG_DESTROY_EGL = 0x0066;

    private EglContextWrapper mEglContext;
    private SurfaceTexture mSurfaceTexture;
    private Handler mHandler;
    private HandlerThread handlerThread;
    private String TAG = Soft2TextureRender.class.getSimpleName();;
    private Callback mCallback;
    /**
     * True once setup has been queued for the current handler. It is read and written under mLock
     * together with mHandler.
     */
    private boolean initEgl = false;
    private Object mLock = new Object();

    public Soft2TextureRender(SurfaceTexture sf, Callback cb) {
        mSurfaceTexture = sf;
        mCallback = cb;
    }

    public interface Callback {
        void onRedrawTexture(int w, int h);
    }

    /**
     * Does nothing before start() or after stop(), because mHandler is null then. Each call queues
     * exactly one draw.
     */
    public void onRequestUpdateTexture(int w, int h) {
        synchronized (mLock) {
            if (mHandler != null) {
                // Setup is queued ahead of the first draw, and the looper runs messages in order,
                // so the context exists before drawing. stop() clears the flag, so the first
                // request after each start() queues setup.
                if (!initEgl) {
                    mHandler.obtainMessage(MSG_SETUP_EGL, w, h).sendToTarget();
                    initEgl = true;
                }

                mHandler.obtainMessage(MSG_DRAW, w, h).sendToTarget();
            }
        }
    }

    /**
     * Only read by the next setup message on the render thread, so a surface already bound to an
     * EGL context is not swapped out by this call.
     */
    public void setSurfaceTexture(SurfaceTexture sf) {
        mSurfaceTexture = sf;
    }

    /**
     * A second start() without stop() does nothing, since handlerThread is still set.
     */
    public void start() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("SW Draw Render Thread");
            handlerThread.start();

            mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SETUP_EGL:
                            int w = msg.arg1;
                            int h = msg.arg2;
                            CCLog.v(TAG, "sw draw handler. init EGL ctx with w/h " + w + " " + h );
                            // On this path no context is made, but initEgl stays true, so later
                            // draws run GL calls with no current context and skip the swap until
                            // stop() and start() reset the flag.
                            if (mSurfaceTexture == null) {
                                CCLog.e(TAG, "sw draw handler. surface texture is null. fail to setup EGL.");
                                break;
                            }

                            mEglContext = new EglContextWrapper();
                            mEglContext.eglSetup(null, EglContextWrapper.FLAG_RECORDABLE);
                            // The buffer size is set before the window surface is created so the
                            // surface is made with w by h buffers.
                            mSurfaceTexture.setDefaultBufferSize(w, h);
                            mEglContext.createEglSurface(mSurfaceTexture);
                            // The context is made current on this looper thread, so the GL calls
                            // in later draw messages on the same thread target this surface.
                            mEglContext.makeCurrent();
                            break;
                        case MSG_DRAW:
                            int draw_w = msg.arg1;
                            int draw_h = msg.arg2;
                            int write_w = msg.arg1;
                            int write_h = msg.arg2;

                            // The viewport covers the full w by h, and the red clear fills
                            // whatever the callback leaves undrawn.
                            GLES20.glViewport(0, 0, draw_w, draw_h);
                            GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                            // Binding framebuffer 0 before and after the callback means the
                            // callback starts on the window surface and the swap presents it, even
                            // if the callback binds its own framebuffer.
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                            if (mCallback != null) {
                                mCallback.onRedrawTexture(write_w, write_h);
                            }
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                            if (mEglContext != null) {
                                mEglContext.swapSurfaceBuffers();
                            }

                            break;
                        case MSG_DESTROY_EGL:
                            // This null check covers a setup that failed or never ran.
                            if (mEglContext != null) {
                                CCLog.v(TAG, "sw draw handler. release EGL.");
                                mEglContext.release();
                                mEglContext = null;
                            }
                            break;
                    }

                    return true;
                }
            });
        }
    }

    /**
     * mHandler is cleared under the lock right after the destroy message is sent, so no draw can
     * be queued behind it.
     */
    public void stop() {
        synchronized (mLock) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_DESTROY_EGL);
                mHandler = null;
                initEgl = false;
            }
        }

        if (handlerThread != null) {
            try {
                // quitSafely() lets already queued messages, including the destroy message, run
                // before the looper stops.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handlerThread.quitSafely();
                } else {
                    // quit() drops pending messages, so it is queued behind MSG_DESTROY_EGL.
                    final HandlerThread thread = handlerThread;
                    new Handler(thread.getLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            thread.quit();
                        }
                    });
                }

                // Blocks the caller until the render thread has released EGL and exited. If
                // interrupted, handlerThread stays set, so start() will not create a new thread,
                // and a later stop() repeats the quit and the join.
                handlerThread.join();
                handlerThread = null;
                CCLog.v(TAG, "sw draw handler quited.");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
