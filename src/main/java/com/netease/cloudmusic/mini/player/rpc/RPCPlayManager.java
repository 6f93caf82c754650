/*
 * Keeps PlayEventCallback listeners and, as the IPlayCommandDispatcher, maps each service message
 * to one callback method. The getters answer straight from GlobalPlayConnectionInfoManager and
 * PlayControllerProxy. The only state of its own is mSongId, which tells a new song from a
 * repeated song-info message. Listeners are called in the order they were added.
 */
package com.netease.cloudmusic.mini.player.rpc;

import android.content.Context;

import com.netease.cloudmusic.mini.player.manager.GlobalPlayConnectionInfoManager;
import com.netease.cloudmusic.mini.player.meta.MusicInfo;
import com.netease.cloudmusic.mini.player.service.PlayService;
import com.netease.cloudmusic.miniplayer.PlayControllerProxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player as the JS bridge sees it: answers what plays now, and turns the service's reports
 * into PlayEventCallback events for every registered callback.
 */
public class RPCPlayManager implements IPlayCommandDispatcher {
    /**
     * Copy-on-write lets a callback add or remove callbacks during dispatch; the running loop
     * keeps the list it started with.
     */
    private final List<PlayEventCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Id of the song last announced by a song-info message, or null when none was; no other
     * message changes it.
     */
    private String mSongId;

    public void addPlayEventCallback(PlayEventCallback callback) {
        // Nulls and duplicates are skipped, so each listener hears an event once.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removePlayEventCallback(PlayEventCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Null when no song is loaded; each call builds a new RpcSong.
     */
    public RpcSong getCurrentSong() {
        MusicInfo music = GlobalPlayConnectionInfoManager.getInstance().getMusicInfo();
        return music != null ? RpcSong.from(music) : null;
    }

    public long getPlayerProgress() {
        return PlayControllerProxy.getInstance().getProgress();
    }

    public PlayMode getPlayerMode() {
        // An unknown mode code reads as LOOP.
        return PlayMode.fromCode(PlayControllerProxy.getInstance().getPlayMode());
    }

    public PlayState getPlayerState() {
        // An unknown state code reads as STOPPED.
        return PlayState.fromCode(PlayControllerProxy.getInstance().getPlayerState());
    }

    public PlayerType getCurrentPlayerType() {
        return PlayerType.fromType(GlobalPlayConnectionInfoManager.getInstance().getPlayType());
    }

    @Override
    public void dispatchPlayCommand(Context context, int what, int arg1, int arg2, Object value) {
        // The song is read once, before the loop, so every callback sees the same one; with no
        // song, buffer and seek events carry the id "".
        RpcSong song = getCurrentSong();
        String songId = song != null ? song.getId() : "";
        boolean switched = false;
        if (what == PlayService.MSG_MUSIC_INFO) {
            // Info for "1" after "1" fires nothing; after "2" or after no song it fires both
            // events. Losing the song clears mSongId, so the same song coming back counts as a
            // switch.
            switched = song != null && !songId.equals(mSongId);
            mSongId = song != null ? songId : null;
        }
        for (PlayEventCallback callback : mCallbacks) {
            switch (what) {
                case PlayService.MSG_MUSIC_INFO:
                    if (switched) {
                        callback.onSongSwitch(song);
                        callback.onSongChange(song);
                    }
                    break;
                case PlayService.MSG_PREPARED:
                    if (song != null) {
                        callback.onPrepared(song);
                    }
                    break;
                case PlayService.MSG_PLAY_STATE:
                    callback.onPlayStateChange(PlayState.fromCode(arg1));
                    break;
                case PlayService.MSG_PROGRESS:
                    // The int progress widens to long here, and to float for the buffer event.
                    callback.onProgressChange(arg1);
                    break;
                case PlayService.MSG_BUFFER:
                    callback.onBufferChange(songId, arg1);
                    break;
                case PlayService.MSG_SEEK_COMPLETE:
                    callback.onSeekComplete(arg1, songId);
                    break;
                case PlayService.MSG_ERROR: {
                    // Layout: {message, song id, by user}.
                    Object[] error = (Object[]) value;
                    callback.onPlayError(arg2, (String) error[0], (String) error[1], (Boolean) error[2]);
                    break;
                }
                case PlayService.MSG_PLAY_MODE:
                    callback.onModeChange(PlayMode.fromCode(arg1));
                    break;
                case PlayService.MSG_PLAY_LIST_CHANGED:
                // Changing and clearing the list give listeners the same event.
                case PlayService.MSG_LIST_CLEARED:
                    callback.onPlayListChanged();
                    break;
                // Any other message reaches no callback.
                default:
                    break;
            }
        }
    }
}
