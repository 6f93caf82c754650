package tv.danmaku.cc.media.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Media player interface
 * 媒体播放器接口
 *
 */
public interface IMediaPlayer {

    /**
     * Media Error Type: Unknown
     *
     * 未知错误
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    /**
     * Media Error Type: Server Died
     *
     * 服务器端错误
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    /**
     * Media Error Type: Not valid for progressive playback
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    /**
     * Media Error Type: The media can't read from local file or network
     *
     * 文件读取异常
     */
    public static final int MEDIA_ERROR_IO = -1004;
    /**
     * Media Error Type: The video format isn't support
     *
     * 视频格式异常
     */
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    /**
     * Media Error Type: Unsupported
     */
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    /**
     * Media Error Type: Media Server died timeout
     *
     * 服务器响应超时
     */
    public static final int MEDIA_ERROR_TIMED_OUT = -110;
    /**
     * Media Info Type: Video track lagging
     * 视频帧跟不上音频
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    /**
     * Media Info Type: Buffering started
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    /**
     * Media Info Type: Buffering finished
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /**
     * Media Info Type: Buffering count warning
     */
    public static final int MEDIA_INFO_BUFFERING_COUNT_WARN = 704;
    /**
     * Media Info Type: Not seek able
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    
    /**
     * Media Info Type: Bad audio/video interleaving
     */
	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    /**
     * Media Info Type: Video playback restored
     */
    public static final int MEDIA_INFO_RESTORE_VIDEO_PLAY = 2000;
    /**
     * Media Info Type: First frame begin to render
     */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /**
     * Media Info Type: Generic extra information of playing state
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;
    /**
     * Media Info Type: Started as next
     */
    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    
    public static final int SUBTITLE_ON = -2;
    public static final int SUBTITLE_OFF = -3;
    
    /**
     *  idle
     */
    public static final int STATE_IDLE = 0;
    /**
     * initializing
     */
    public static final int STATE_PREPARING = 1;
    /**
     * initialized
     */
    public static final int STATE_PREPARED = 2;
    /**
     * playing
     */
    public static final int STATE_PLAYING = 3;
    /**
     * paused
     */
    public static final int STATE_PAUSED = 4;
    /**
     * completed
     */
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * suspended
     */
    public static final int STATE_SUSPEND = 6;
    /**
     * resume,play at once
     */
    public static final int STATE_RESUME = 7;
    /**
     * suspend_unsupported
     */
    public static final int STATE_SUSPEND_UNSUPPORTED = 8;
    /**
     * error
     */
    public static final int STATE_ERROR = -1;


    public void setDisplay(SurfaceHolder sh);

    /**
     * Set audio stream type 
     * @param streamtype The audio stream type
     */
    public void setAudioStreamType(int streamtype);
    
    public long getDuration();

    public long getCurrentPosition();

    public void seekTo(long msec) throws IllegalStateException;

    public boolean isPlaying();

    public boolean isPlayable();
    
    /**
     * Gets the media information
     * @return The MediaInfo object
     * @see MediaInfo
     */
    public MediaInfo getMediaInfo();

    public String getDataSource();
    
    public void setDataSource(String path) 
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    public void prepareAsync() throws IllegalStateException;

    public void start() throws IllegalStateException;

    public void stop() throws IllegalStateException;

    public void pause() throws IllegalStateException;

    /**
     * Suspend video display：
     * using stopping video display and cancel to refresh texture, but the player is still working.
     *
     *  暂停输出视频画面功能：
     *  停止画面显示，停止刷新Texture，播放器其他工作状态不变。
     */

    public void pauseVideoDisplay() throws IllegalStateException;

    /**
     * Resume video display：
     *
     * 恢复输出视频画面功能。
     */

    public void resumeVideoDisplay() throws IllegalStateException;

    public void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * Gets the current video width
     * @return The current video width
     */
    public int getVideoWidth();

    /**
     * Gets the current video height
     * @return The current video height
     */
    public int getVideoHeight();

    /**
     * Gets the current video sar numerator
     * @return The current video sar numerator
     */
    public int getVideoSarNum();

    /**
     * Gets the current video sar denominator
     * @return The current video sar denominator
     */
    public int getVideoSarDen();

    public void release();

    public void reset();

    /**
     * Sets the audio volume for the medi player
     * @param leftVolume : left volume
     * @param rightVolume : right volume
     */
    public void setVolume(float leftVolume, float rightVolume);

    /**
     * get statistics info
     * @param sinfo: status object
     */
    public void getStatInfo(StatInfo sinfo) throws IllegalStateException;

    /**
     * Gets the internal player current state
     * @return The player's current state
     * @see #STATE_IDLE
     * @see #STATE_PREPARING
     * @see #STATE_PREPARED
     * @see #STATE_PLAYING
     * @see #STATE_PAUSED
     * @see #STATE_PLAYBACK_COMPLETED
     * @see #STATE_SUSPEND
     * @see #STATE_RESUME
     * @see #STATE_SUSPEND_UNSUPPORTED
     * @see #STATE_ERROR
     */
    public int getCurrentState();
    /**
     * Sets the internal player current state
     * @see #STATE_IDLE
     * @see #STATE_PREPARING
     * @see #STATE_PREPARED
     * @see #STATE_PLAYING
     * @see #STATE_PAUSED
     * @see #STATE_PLAYBACK_COMPLETED
     * @see #STATE_SUSPEND
     * @see #STATE_RESUME
     * @see #STATE_SUSPEND_UNSUPPORTED
     * @see #STATE_ERROR
     */
    public void setCurrentState(int value);

    /**
     * Sets the Surface to be used as the sink for the video portion of
     * the media. 
     * @param surface The Surface object
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setSurface(Surface surface);

    public interface onReportStatics {
        void reportHttpStatics(String json);
    }

    public interface onNotifyIsFreeStreamListener {
        void notifyIsFreeStream(int state);
    }

    public interface onGetVbrListListener {
        void setVbrList(List<String> vblist, String url);
    }
    
    public interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    public interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    public interface OnCaptureCompleteListener {
        void onCaptureComplete(IMediaPlayer mp, int width, int height, int[] pixels);
    }

	public interface OnTimedTextListener {
		public void onTimedText(IMediaPlayer mp, String text);
	}

    public interface OnFileSaveListener {
        void onFileSave(int ret);
    }

    public interface OnRequestUpdateTexture {
        void onRequestUpdateTexture();
    }
    
    public interface OnRawDecodeListener {
        void onRawImageAvailable(ByteBuffer yBuffer, int yLinesize,
                                 ByteBuffer uBuffer, int uLinesize,
                                 ByteBuffer vBuffer, int vLinesize,
                                 int width, int height,
                                 int sarNum, int sarDen);
    }
    
    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     *
     * 
     * 注册回调函数当媒体源准备就绪时
     * @param listener the callback that will be run
     */
    public void setOnPreparedListener(OnPreparedListener listener);
    
    /**
     * Register a callback to be invoked when the media source is completed
     * playback.
     * 
     * 注册回调函数当媒体源播放结束时
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(OnCompletionListener listener);
    
    /**
     * Register a callback to be invoked when the status of a network
     * stream's buffer has changed.
     * 
     * 注册网络缓冲更新函数
     * @param listener the callback that will be run.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    
    /**
     * Register a callback to be invoked when a seek operation has been
     * completed.
     * 注册回调函数当seek操作完成时
     * @param listener the callback that will be run
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    
    /**
     * Register a callback to be invoked when the video size is known or
     * updated.
     * 当视频大小改变时的回调函数
     * @param listener the callback that will be run
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    
    /**
     * Register a callback to be invoked when an error has happened
     * during an asynchronous operation.
     * 
     * 注册回调函数当播放异常时
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(OnErrorListener listener);
    
    /**
     * Register a callback to be invoked when an info/warning is available.
     * 注册回调函数当错误通知
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(OnInfoListener listener);

    public void setKeepInBackground(boolean  enable);

    @Deprecated
    public void setWakeMode(Context context, int mode);

    /**
     * 开启或关闭日志
     */
    public void setLogEnabled(boolean enable);
}
