/*
 * Singleton linking app-side callers to PlayService through a bound binder. connectServices makes
 * the first bind and enables the bind, rebind and unbind helpers, which do nothing before it. Once
 * connected, each service callback is posted to a main-looper Handler. The Handler updates
 * PlayControllerProxy's playing, progress and loading state, records the current song, index, type
 * and extra info, and then forwards the message to the registered dispatchers. Outgoing commands
 * pass through sendMessageToService, which rebinds instead of sending when the connection is lost
 * or the service has reported its destruction.
 */
package com.netease.cloudmusic.mini.player.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.netease.cloudmusic.mini.player.aidl.PlayControllCallback;
import com.netease.cloudmusic.mini.player.aidl.PlayController;
import com.netease.cloudmusic.mini.player.meta.MusicInfo;
import com.netease.cloudmusic.mini.player.playermanager.PlayExtraInfo;
import com.netease.cloudmusic.mini.player.rpc.IPlayCommandDispatcher;
import com.netease.cloudmusic.mini.player.service.PlayService;
import com.netease.cloudmusic.miniplayer.PlayCallbackData;
import com.netease.cloudmusic.miniplayer.PlayControllerProxy;
import com.netease.cloudmusic.miniplayer.ServiceConnector;
import com.netease.cloudmusic.minisdkbase.utils.MiniSDKContext;

import java.util.ArrayList;
import java.util.List;

public class GlobalPlayConnectionInfoManager {

    private static final String TAG = "GlobalPlayManager";
    /**
     * Created when the class loads, and its field initializers call
     * MiniSDKContext.INSTANCE.getAppContext(). The app context must therefore be available before
     * the first use of this class.
     */
    private static final GlobalPlayConnectionInfoManager sGlobalPlayConnectionInfoManager = new GlobalPlayConnectionInfoManager();
    /**
     * Written by MSG_MUSIC_INFO and cleared by clearPlayState. The getters copy it to a local
     * first and return 0 or "" when it is null.
     */
    private MusicInfo currentMusic;
    private boolean isOpenVehiclePlayer;
    /**
     * PLAY_TYPE_NONE means "no song". MSG_MUSIC_INFO clears currentMusic for it, and
     * clearPlayState resets to it.
     */
    private int playType = PlayService.PLAY_TYPE_NONE;
    /**
     * Taken from arg1 of MSG_MUSIC_INFO and reset to 0 by clearPlayState.
     */
    private int playIndex = 0;
    private PlayExtraInfo playExtraInfo;
    private boolean needSendMusicInfo = false;
    /**
     * Set by serviceDestoryCallback. The next sendMessageToService rebinds instead of sending,
     * then clears it.
     */
    private boolean mNeedReStartPlayService;
    /**
     * Stays true until connectServices has run. While true, bindPlayService, reBindPlayService,
     * unBindPlayService and checkReBindPlayService do nothing.
     */
    private boolean mIsFirstBindPlayService = true;
    private Pair<String, String> blueDeviceNameAndAddress = null;
    /**
     * After the Handler processes a message, every listener here receives it. addDispatcher does
     * not check for duplicates, so a dispatcher added twice gets each message twice.
     */
    private List<IPlayCommandDispatcher> mDispatcher = new ArrayList<>();

    private GlobalPlayConnectionInfoManager() {
    }

    public static GlobalPlayConnectionInfoManager getInstance() {
        return sGlobalPlayConnectionInfoManager;
    }

    public void addDispatcher(IPlayCommandDispatcher dispatcher) {
        Log.i(TAG, "addDispatcher");
        if (dispatcher == null) {
            return;
        }
        mDispatcher.add(dispatcher);
    }

    /**
     * A no-op until connectServices has made the first bind.
     */
    public void bindPlayService() {
        if (!mIsFirstBindPlayService) {
            Log.d(TAG, ">>>bindPlayService");
            mPlayServiceConnection.bind();
        }
    }

    /**
     * Clears the flag before sending, so each time the flag is set at most one CMD_MUSIC_INFO goes
     * out.
     */
    public void checkMusicInfo() {
        if (needSendMusicInfo) {
            needSendMusicInfo = false;
            sendMessageToService(PlayService.CMD_MUSIC_INFO, 0, 0, null);
        }
    }

    /**
     * Rebinds only after the first connection and only when PlayService reports that it is not
     * alive. checkReBindPlayService2 skips the first-bind check, but reBindPlayService applies it
     * again.
     */
    public void checkReBindPlayService() {
        if (mPlayServiceConnection != null && !mIsFirstBindPlayService) {
            checkReBindPlayService2();
        }
    }

    public void checkReBindPlayService2() {
        if (!PlayService.isServiceAlive()) {
            reBindPlayService();
        }
    }

    public void clearBlueDeviceNameAndAddress() {
        blueDeviceNameAndAddress = null;
    }

    /**
     * Also runs for MSG_LIST_CLEARED. It leaves the Bluetooth device pair, the dispatchers and the
     * connection flags unchanged.
     */
    public void clearPlayState() {
        currentMusic = null;
        playIndex = 0;
        playType = PlayService.PLAY_TYPE_NONE;
        playExtraInfo = null;

        PlayControllerProxy.getInstance().setPlayingState(Boolean.FALSE);
    }

    /**
     * Binds first and clears the first-bind flag afterwards, so the guarded bind helpers are
     * active only from then on.
     */
    public void connectServices() {
        mPlayServiceConnection.bind();
        mIsFirstBindPlayService = false;
    }

    /**
     * Queues the message on the main-looper Handler. Binder-thread callbacks are therefore handled
     * later on the main thread, never before this returns.
     */
    public void dispatchPlayCommand(int what, int arg1, int arg2, Object value) {
        this.mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, value));
    }

    public Pair<String, String> getBlueDeviceNameAndAddress() {
        return blueDeviceNameAndAddress;
    }

    public String getCover() {
        String playSourceCover = getPlaySourceCover();
        if (!TextUtils.isEmpty(playSourceCover)) {
            return "";
        }
        return playSourceCover;
    }

    /**
     * Returns 0 when no song is set.
     */
    public long getCurMusicInfoFilaterMusicId() {
        MusicInfo musicInfo = currentMusic;
        if (musicInfo != null) {
            return musicInfo.getFilterMusicId();
        }
        return 0L;
    }

    public String getCurMusicInfoId() {
        MusicInfo musicInfo = currentMusic;
        return musicInfo != null ? musicInfo.getId() : "";
    }

    public String getCurResourceId() {
        return getCurMusicInfoId();
    }

    public int getCurrentBitrate() {
        MusicInfo musicInfo = currentMusic;
        if (musicInfo != null) {
            return musicInfo.getCurrentBitRate();
        }
        return 0;
    }

    public MusicInfo getMusicInfo() {
        return currentMusic;
    }

    public PlayExtraInfo getPlayExtraInfo() {
        return playExtraInfo;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public int getPlayType() {
        return playType;
    }

    public boolean hasPlaySource() {
        return currentMusic != null;
    }

    public void reBindPlayService() {
        if (!mIsFirstBindPlayService) {
            Log.d(TAG, ">>>reBindPlayService");
            mPlayServiceConnection.rebind(true);
        }
    }

    /**
     * ArrayList.remove(Object) removes only the first match, so one copy of a duplicated
     * dispatcher stays.
     */
    public void removeDispatcher(IPlayCommandDispatcher dispatcher) {
        Log.i(TAG, "removeDispatcher");
        if (dispatcher == null || mDispatcher.isEmpty()) return;
        if (mDispatcher.contains(dispatcher)) {
            mDispatcher.remove(dispatcher);
        }
    }

    /**
     * Removes only messages with that code still waiting in the Handler queue. Messages already
     * handled are unaffected.
     */
    public void removePlayCommand(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Rebinds when the service reported its destruction, or when the first bind has happened but
     * the connection is unbound and the proxy's controller is not ready. In that case this command
     * is not sent on this call. Otherwise an Intent payload goes through sendIntentCommand and any
     * other payload, null included, through sendCommand. For example, after serviceDestoryCallback
     * one call causes rebind(true) and clears the flag, and the next call sends normally.
     */
    public void sendMessageToService(int what, int arg1, int arg2, Object value) {
        Log.e(TAG, "sendMessageToService:"
                + mPlayServiceConnection.getStatus() + ","
                + mPlayServiceConnection.isBound() + ","
                + what + ","
                + mIsFirstBindPlayService + ","
                + mNeedReStartPlayService);
        if ((!mIsFirstBindPlayService
                && !mPlayServiceConnection.isBound() && !PlayControllerProxy.getInstance().isControllerReady())
                || mNeedReStartPlayService) {
            mPlayServiceConnection.rebind(true);
            mNeedReStartPlayService = false;
        } else if (value instanceof Intent) {
            PlayControllerProxy.getInstance().sendIntentCommand(what, arg1, arg2, (Intent) value);
        } else {
            PlayControllerProxy.getInstance().sendCommand(what, arg1, arg2, value);
        }
    }

    /**
     * Starts PlayService from the app context, independently of binding.
     */
    public void startService() {
        PlayService.start(MiniSDKContext.INSTANCE.getAppContext());
    }

    /**
     * Passes stopService through to the connector's unbind, and only after the first bind.
     */
    public void unBindPlayService(boolean stopService) {
        if (!mIsFirstBindPlayService) {
            Log.d(TAG, ">>>unBindPlayService");
            mPlayServiceConnection.unbind(stopService);
        }
    }

    /**
     * Holds the result of message 802: true when arg1 is 1, false for any other value.
     */
    private boolean mAILoadingShown;

    public boolean isAILoadingShown() {
        return mAILoadingShown;
    }


    /**
     * Tied to the main looper, so the state fields are written on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PlayService.MSG_PAUSED:
                case PlayService.MSG_STOPPED:
                    PlayControllerProxy.getInstance().setPlayingState(Boolean.FALSE);
                    Log.e(TAG, "msg.ww" + msg.what + " ms" + msg.arg1);
                    break;
                case PlayService.MSG_STARTED:
                    // MSG_STARTED carries the progress in arg1. The second argument is fixed at
                    // -1.
                    PlayControllerProxy.getInstance().updateProgress(msg.arg1, -1);
                    PlayControllerProxy.getInstance().setPlayingState(Boolean.TRUE);
                    break;
                case PlayService.MSG_PREPARED:
                    PlayControllerProxy.getInstance().setLoading(false);
                    break;
                case PlayService.MSG_MUSIC_INFO:
                    // arg1 is the index and arg2 the type. obj is an Object[] of at
                    // least 6 entries. [0] is the item, [1] and [2] go to updateProgress, [4] to
                    // setPlayingState and [5] to setLoading. Wrong types throw ClassCastException.
                    playIndex = msg.arg1;
                    playType = msg.arg2;
                    Object[] objects = (Object[]) msg.obj;
                    Object item = objects[0];
                    // [3] is the playing list's PlayExtraInfo.
                    playExtraInfo = (PlayExtraInfo) objects[3];
                    boolean isPlaying = (Boolean) objects[4];
                    int progress = (Integer) objects[1];
                    boolean isLoading = (Boolean) objects[5];

                    PlayControllerProxy.getInstance().updateProgress(progress, (Integer) objects[2]);
                    PlayControllerProxy.getInstance().setPlayingState(isPlaying);
                    PlayControllerProxy.getInstance().setLoading(isLoading);

                    // PLAY_TYPE_NONE always clears the song. Other types also clear it unless the
                    // item is a MusicInfo.
                    if (playType == PlayService.PLAY_TYPE_NONE) {
                        currentMusic = null;
                    } else {
                        if (item instanceof MusicInfo) {
                            currentMusic = (MusicInfo) item;
                        } else {
                            currentMusic = null;
                        }
                    }
                    Log.e(TAG, currentMusic != null ? currentMusic.toString() : "没有歌曲");
                    if (currentMusic != null) {
                        MiniPlayerManager.INSTANCE.processPlayMusicInfo(currentMusic);
                    }
                    break;
                case PlayService.MSG_ERROR:
                    PlayControllerProxy.getInstance().setPlayingState(Boolean.FALSE);
                    Log.e(TAG, "msg.error" + msg.what + " ms" + msg.arg1);
                    // For MSG_ERROR, obj must be an Object[] whose [0] is a String. arg2 is passed
                    // as the first argument of processSpecialError.
                    String s = (String) ((Object[]) msg.obj)[0];
                    MiniPlayerManager.INSTANCE.processSpecialError(msg.arg2, s);
                    break;
                case PlayService.MSG_LIST_CLEARED:
                    clearPlayState();
                    break;
                case PlayService.MSG_PROGRESS:
                    PlayControllerProxy.getInstance().updateProgress(msg.arg1, msg.arg2);
                    break;
                case 802:
                    mAILoadingShown = msg.arg1 == 1;
                    break;
                case PlayService.MSG_PLAY_STATE:
                    MiniPlayerManager.INSTANCE.processPlayState(msg.arg1);
                    break;
                default:
                    break;
            }

            // every message is also forwarded to the registered dispatchers
            for (IPlayCommandDispatcher dispatcher : mDispatcher) {
                dispatcher.dispatchPlayCommand(
                        MiniSDKContext.INSTANCE.getAppContext(),
                        msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        }
    };

    /**
     * The callback runs on a binder thread and only posts to the Handler, and it needs a non-null
     * eventInfo. FFT and beat data are ignored, and isActivityVisible always reports true.
     */
    private PlayControllCallback playControllCallback = new PlayControllCallback.Stub() {

        @Override
        public void callback(int what, int arg1, int arg2, PlayCallbackData eventInfo) {
            dispatchPlayCommand(what, arg1, arg2, eventInfo.data);
        }

        @Override
        public void onFFTDataCapture(float[] fft, int samplingRate, int length) {
        }

        @Override
        public void onAudioBeat(boolean isBeat, float strength, int scene) throws RemoteException {

        }

        @Override
        public boolean isActivityVisible() {
            return true;
        }

        @Override
        public void serviceDestoryCallback() {
            Log.d(TAG, "serviceDestoryCallback");
            // Only sets the flag. The rebind happens on the next sendMessageToService.
            mNeedReStartPlayService = true;
        }
    };

    private ServiceConnector mPlayServiceConnection = new ServiceConnector(MiniSDKContext.INSTANCE.getAppContext(),
            new Intent(MiniSDKContext.INSTANCE.getAppContext(),
                    PlayService.class),
            "PlayService") {
        @Override
        public void onConnected(IBinder iBinder) {
            Log.i(TAG, "onConnected");
            // Registers the callback, then links binder death to reBindPlayService. If setCallback
            // throws, linkToDeath is skipped, but the controller is still attached to the proxy
            // afterwards.
            PlayController controller = PlayController.Stub.asInterface(iBinder);
            try {
                controller.setCallback(playControllCallback);
                iBinder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Log.i(TAG, "binderDied");
                        GlobalPlayConnectionInfoManager.this.reBindPlayService();
                    }
                }, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Attaches only after the callback is registered, and sets the playing state to null,
            // since the real state arrives later in messages.
            PlayControllerProxy.attach(controller).setPlayingState(null);
        }
    };

    public String getPlaySourceCover() {
        return "";
    }

    public boolean isPlayingMusic() {
        return true;
    }

}
