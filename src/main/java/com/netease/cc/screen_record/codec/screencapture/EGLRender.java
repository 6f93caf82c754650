/*
 * Turns frames written to a Surface into an external OES texture, draws that texture through
 * ScreenFBO and draws up to two watermark textures with TextureRender; getTextureId exposes the
 * FBO's texture. GL work needs a current context. init creates the texture, the SurfaceTexture and
 * the Surface, and getDecodeSurface hands that Surface to the producer. On each frame, updateImage
 * latches the newest image and redraws. mFrameAvailable is set by the SurfaceTexture callback and
 * cleared by awaitNewImage. resetOpenGLData drops GL objects so init can rebuild them, while
 * release drops the helpers too.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

public class EGLRender implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "EncodeDecodeSurface";
    private int mScreenTextureId = -1;                              //屏幕共享的TextureID
    private SurfaceTexture mScreenTexture = null;                   //绑定屏幕共享TextureID
    private ScreenFBO mScreenFBO = null;

    private Surface decodeSurface = null;                           //解码的surface
    private int mInputWidth = 0;                                    //输入窗口宽度
    private int mInputHeight = 0;                                   //输入窗口高度
    private int mOutputWidth = 0;                                   //输出窗口宽度
    private int mOutputHeight = 0;                                  //输出窗口高度

    /**
     * Starts true, so the first awaitNewImage reports a frame even before any callback has
     * arrived.
     */
    private boolean mFrameAvailable = true;                         //是否有一帧数据准备好
    /**
     * Sticky flag that forces one redraw in FBO mode after the mode flags change, even when no new
     * frame has arrived.
     */
    private boolean mbModeChange = false;                           //是否渲染模式变化
    private WaterMarkTexture mWaterMarkTexture = null;
    private WaterMarkTexture mExternalWaterMarkTexture = null;
    private TextureRender mTextureRender = null;
    private boolean mbCaptureScreen = true;                         //是否使用屏幕共享
    private boolean mbRender2FBO = false;
    private boolean mHasWaterMark = false;                          //是否有水印
    private boolean mHasExternalWaterMark=false;

    //------------------------------开放接口-------------------------------
    public EGLRender(int width, int height) {
        // Only plain objects are made here; GL resources wait for init, which needs a current
        // context.
        mInputWidth = width;
        mInputHeight = height;
        mTextureRender = new TextureRender();
        mScreenFBO = new ScreenFBO(width, height);
        mWaterMarkTexture = new WaterMarkTexture();
        mExternalWaterMarkTexture = new WaterMarkTexture();
    }

    /**
     * Needs a current GL context. The texture id, SurfaceTexture, Surface and watermark textures
     * are created only when missing, so repeated calls reuse them. Buffer size and listener are
     * reapplied every time.
     */
    public void init(boolean bCaptureScreen, boolean bRender2FBO) {
        if (mScreenTextureId == -1) {
            mScreenTextureId = GlUtil.getExternalOESTextureID();
        }
        if (mScreenTexture == null) {
            mScreenTexture = new SurfaceTexture(mScreenTextureId);
        }

        mScreenTexture.setDefaultBufferSize(mInputWidth, mInputHeight);
        mScreenTexture.setOnFrameAvailableListener(this);
        if (decodeSurface == null) {
            decodeSurface = new Surface(mScreenTexture);
        }
        // The |= keeps an unconsumed change pending. For example, with capture true and FBO false
        // before, init(true, true) sets the flag, and it stays set until updateImage draws in FBO
        // mode.
        mbModeChange |= mbRender2FBO != bRender2FBO || mbCaptureScreen != bCaptureScreen;
        mbRender2FBO = bRender2FBO;
        mbCaptureScreen = bCaptureScreen;
        mScreenFBO.init(bRender2FBO);
        mTextureRender.init();
        if (mWaterMarkTexture == null) {
            mWaterMarkTexture = new WaterMarkTexture();
        }
        if (mExternalWaterMarkTexture == null) {
            mExternalWaterMarkTexture = new WaterMarkTexture();
        }
        // Both watermarks are sized to the input, not the output.
        mWaterMarkTexture.init(mInputWidth, mInputHeight);
        mExternalWaterMarkTexture.init(mInputWidth, mInputHeight);
    }

    /**
     * Releases GL-side objects. Both watermark textures become null afterwards, so the watermark
     * setters do nothing until init creates them again.
     */
    public void resetOpenGLData() {
        // The FBO and the renderer are only reset here, not nulled, so a later init can reuse
        // them.
        if (mScreenFBO != null) {
            mScreenFBO.resetOpenGLData();
        }
        if (mTextureRender != null) {
            mTextureRender.resetOpenGlData();
        }
        if (decodeSurface != null) {
            decodeSurface.release();
            decodeSurface = null;
        }
        if (mScreenTexture != null) {
            mScreenTexture.release();
            mScreenTexture = null;
        }

        if (mWaterMarkTexture != null) {
            mWaterMarkTexture.release();
            mWaterMarkTexture = null;
        }

        if (mExternalWaterMarkTexture != null) {
            mExternalWaterMarkTexture.release();
            mExternalWaterMarkTexture = null;
        }

        if (mScreenTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mScreenTextureId}, 0);
            mScreenTextureId = -1;
        }
    }

    public Surface getDecodeSurface() {
        return decodeSurface;
    }

    public boolean awaitNewImage() {
        boolean result = false;
        try {
            // updateTexImage latches the newest queued frame into the OES texture and has to run
            // on the thread that owns the context. Any exception is printed and yields false.
            mScreenTexture.updateTexImage();
            // Returns true only when a frame arrived since the last call; the flag is consumed
            // here.
            if (mFrameAvailable) {
                mFrameAvailable = false;
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // SurfaceTexture calls this when the producer queues a frame; the image itself is latched
        // later by awaitNewImage.
        mFrameAvailable = true;
    }

    public void onInputSizeChange(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
        // Before init, or after a reset, only the stored size changes; init applies it later as
        // the buffer size.
        if (mScreenTexture != null) {
            mScreenTexture.setDefaultBufferSize(mInputWidth, mInputHeight);
        }
        mScreenFBO.setInputSize(mInputWidth, mInputHeight);
    }

    public void onOutputSizeChange(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        mScreenFBO.setOutputSize(mOutputWidth, mOutputHeight);
        mTextureRender.setOutputSize(mOutputWidth, mOutputHeight);
    }

    public void drawImage() {
        // Nothing is drawn unless screen capture is on. The screen texture goes to the FBO first,
        // then the main watermark is drawn, then the external one.
        if (mbCaptureScreen && mScreenFBO != null) {
            mScreenFBO.renderToTexture(mScreenTextureId, mbRender2FBO);
            if (mWaterMarkTexture != null) {
                // The main watermark is refreshed on every draw even when none is set; it is drawn
                // only once mHasWaterMark is true.
                mWaterMarkTexture.updateTexture();
            }
            if (mExternalWaterMarkTexture != null&&mHasExternalWaterMark) {
                mExternalWaterMarkTexture.updateTexture();
            }

            if (mTextureRender != null && mWaterMarkTexture != null && mHasWaterMark) {
                mTextureRender.renderToTexture(mWaterMarkTexture.getTextureId(), mWaterMarkTexture.getRBVertex(), mWaterMarkTexture.getFBTexture());
            }
            if(mTextureRender!=null&& mExternalWaterMarkTexture!=null && mHasExternalWaterMark){
                mTextureRender.renderToTexture(mExternalWaterMarkTexture.getTextureId(),mExternalWaterMarkTexture.getRBVertex(),mExternalWaterMarkTexture.getFBTexture());
            }

        }
    }

    public void updateImage() {
        boolean isUpdate = awaitNewImage();
        // In FBO mode, drawing is skipped unless a frame arrived or the mode changed. Otherwise
        // every call draws, new frame or not.
        if (mbRender2FBO) {
            if (isUpdate || mbModeChange) {
                drawImage();
                mbModeChange = false;
            }
        } else {
            drawImage();
        }
    }

    public int getTextureId() {
        return mScreenFBO.getTextureId();
    }

    /**
     * Unlike resetOpenGLData, this also drops the FBO and the renderer, which init uses without
     * null checks.
     */
    public void release() {
        if (mScreenTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mScreenTextureId}, 0);
            mScreenTextureId = -1;
        }
        if (mScreenTexture != null) {
            // The listener is cleared first so that no callback arrives for a texture that is
            // being released.
            mScreenTexture.setOnFrameAvailableListener(null);
            mScreenTexture.release();
            mScreenTexture = null;
        }

        if (mScreenFBO != null) {
            mScreenFBO.release();
            mScreenFBO = null;
        }
        if (mTextureRender != null) {
            mTextureRender.release();
            mTextureRender = null;
        }
        if (decodeSurface != null) {
            decodeSurface.release();
            decodeSurface = null;
        }
        if (mWaterMarkTexture != null) {
            mWaterMarkTexture.release();
            mWaterMarkTexture = null;
        }
        if (mExternalWaterMarkTexture != null) {
            mExternalWaterMarkTexture.release();
            mExternalWaterMarkTexture = null;
        }
    }

    public void setWaterMarkBitmap(Bitmap waterMarkBitmap,int watermarkResolutionType){
        // Ignored while the texture is null, that is after resetOpenGLData or release and until
        // init runs again; nothing in this class clears mHasWaterMark once it is set.
        if (mWaterMarkTexture != null) {
            mWaterMarkTexture.setBitmap(waterMarkBitmap,watermarkResolutionType);
            mHasWaterMark = true;
        }
    }

    public void setExternalWaterMarkBitmap(Bitmap waterMarkBitmap,int watermarkResolutionType){
        if (mExternalWaterMarkTexture != null) {
            mExternalWaterMarkTexture.setBitmap(waterMarkBitmap,watermarkResolutionType);
            mHasExternalWaterMark = true;
            mExternalWaterMarkTexture.setExternalWaterMark(true);
        }
    }
}
