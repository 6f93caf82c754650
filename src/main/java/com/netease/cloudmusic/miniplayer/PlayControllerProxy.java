package com.netease.cloudmusic.miniplayer;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.netease.cloudmusic.mini.player.aidl.PlayController;
import com.netease.cloudmusic.mini.player.service.PlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's hold on the player service's PlayController and what the service last reported:
 * playing or not, loading and progress. Commands sent before the service is connected
 * wait and go out when it is.
 */
public class PlayControllerProxy {
    private static final String TAG = "PlayControllerProxy";
    private static final PlayControllerProxy sInstance = new PlayControllerProxy();

    private volatile PlayController mController;
    private final List<Command> mPending = new ArrayList<>();
    private boolean mPlaying;
    private boolean mLoading;
    private int mProgress;

    private interface Command {
        void send(PlayController controller) throws RemoteException;
    }

    public static PlayControllerProxy getInstance() {
        return sInstance;
    }

    /** Takes the connected service's controller and sends what waited for it. */
    public static PlayControllerProxy attach(PlayController controller) {
        List<Command> pending;
        synchronized (sInstance) {
            sInstance.mController = controller;
            pending = new ArrayList<>(sInstance.mPending);
            sInstance.mPending.clear();
        }
        for (Command command : pending) {
            sInstance.run(command);
        }
        return sInstance;
    }

    public boolean isControllerReady() {
        PlayController controller = mController;
        return controller != null && controller.asBinder().isBinderAlive();
    }

    public void sendCommand(int what, int arg1, int arg2, Object value) {
        CallPayload payload = value != null ? new CallPayload(value) : null;
        run(controller -> controller.call(what, arg1, arg2, payload));
    }

    public void sendIntentCommand(int what, int arg1, int arg2, Intent intent) {
        run(controller -> controller.call2(what, arg1, arg2, intent));
    }

    private void run(Command command) {
        PlayController controller;
        synchronized (this) {
            if (!isControllerReady()) {
                mPending.add(command);
                return;
            }
            controller = mController;
        }
        try {
            command.send(controller);
        } catch (RemoteException e) {
            Log.e(TAG, "command failed", e);
        }
    }

    /** The service's play mode; the default mode while it is not connected. */
    public int getPlayMode() {
        PlayController controller = mController;
        try {
            return controller != null ? controller.getPlayMode() : PlayService.MODE_LOOP;
        } catch (RemoteException e) {
            Log.e(TAG, "getPlayMode failed", e);
            return PlayService.MODE_LOOP;
        }
    }

    /** The service's play state (PlayService.STATE_*); else what the last reports imply. */
    public int getPlayerState() {
        PlayController controller = mController;
        try {
            if (controller != null) {
                return controller.getPlayingState();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getPlayingState failed", e);
        }
        if (mLoading) {
            return PlayService.STATE_LOADING;
        }
        return mPlaying ? PlayService.STATE_PLAYING : PlayService.STATE_STOPPED;
    }

    /** Null (unknown, right after a connect) counts as not playing. */
    public void setPlayingState(Boolean playing) {
        mPlaying = Boolean.TRUE.equals(playing);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    /** The duration is the song's own (RpcSong); only the progress is kept. */
    public void updateProgress(int progress, int duration) {
        mProgress = progress;
    }

    public int getProgress() {
        return mProgress;
    }
}
