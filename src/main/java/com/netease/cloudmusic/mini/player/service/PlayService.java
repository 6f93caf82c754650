/*
 * Runs the player as a bound Android service: binder calls arrive on binder threads and are posted
 * to the main-thread handler, so the list, index, player and both generation counters change on
 * one thread. A new or extended list goes from song ids through fetchSongs on the single network
 * thread and back to the main thread. openSong then opens the song's ComplexDataSource on that
 * thread and hands the resulting source to startPlayer, whose MediaPlayer listeners drive
 * onPrepared, song end, trial end and errors. Async results carry the generation taken when they
 * started and are dropped if it has since moved on. report sends each event to the primary
 * callback first, then to every RPC callback.
 */
package com.netease.cloudmusic.mini.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.netease.cloudmusic.mini.player.aidl.PlayControllCallback;
import com.netease.cloudmusic.mini.player.aidl.PlayController;
import com.netease.cloudmusic.mini.player.datasource.ComplexDataSource;
import com.netease.cloudmusic.mini.player.datasource.ComplexDataSourceConfig;
import com.netease.cloudmusic.mini.player.meta.MusicInfo;
import com.netease.cloudmusic.mini.player.meta.SongUrlInfo;
import com.netease.cloudmusic.mini.player.meta.virtual.SimpleMusicInfo;
import com.netease.cloudmusic.mini.player.network.IPlayerNetRequest;
import com.netease.cloudmusic.mini.player.playermanager.PlayExtraInfo;
import com.netease.cloudmusic.miniplayer.CallPayload;
import com.netease.cloudmusic.miniplayer.PlayCallbackData;
import com.netease.cloudmusic.miniplayer.SongUrlRequest;
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The player: keeps the play list, opens each song through ComplexDataSource (details and play
 * URL from the music service), plays it with MediaPlayer and reports through
 * PlayControllCallback.callback. Player state changes on the main thread only; network calls run
 * on one worker thread. A song with a free-trial span plays that span only.
 */
public class PlayService extends Service {
    private static final String TAG = "PlayService";

    // Commands: the what of PlayController.call / call2.
    public static final int CMD_PLAY = 1;
    public static final int CMD_PAUSE = 2;
    public static final int CMD_STOP = 3;
    public static final int CMD_SEEK = 4;
    public static final int CMD_NEXT = 5;
    public static final int CMD_PREV = 6;
    public static final int CMD_SET_PLAY_MODE = 7;
    public static final int CMD_RESET = 8;
    public static final int CMD_SET_PLAY_LIST = 9;
    public static final int CMD_ADD_SONGS = 10;
    public static final int CMD_LIKED = 11;
    public static final int CMD_MUSIC_INFO = 51;

    // Reports: the what of PlayControllCallback.callback, as GlobalPlayConnectionInfoManager reads them.
    public static final int MSG_PAUSED = 3;
    public static final int MSG_STOPPED = 6;
    public static final int MSG_STARTED = 8;
    public static final int MSG_PREPARED = 11;
    public static final int MSG_MUSIC_INFO = 51;
    public static final int MSG_ERROR = 100;
    public static final int MSG_LIST_CLEARED = 310;
    public static final int MSG_PROGRESS = 501;
    public static final int MSG_PLAY_STATE = 5226;
    // Reports only the dispatchers read.
    public static final int MSG_BUFFER = 12;
    public static final int MSG_SEEK_COMPLETE = 13;
    public static final int MSG_PLAY_MODE = 14;
    public static final int MSG_PLAY_LIST_CHANGED = 15;

    // Play states (arg1 of MSG_PLAY_STATE); 100 and 200 match MiniPlayerSDK.setPlayState.
    public static final int STATE_PLAYING = 100;
    public static final int STATE_PAUSED = 200;
    public static final int STATE_STOPPED = 300;
    public static final int STATE_LOADING = 400;

    // Error codes (arg2 of MSG_ERROR).
    public static final int ERROR_NETWORK = 6001;
    public static final int ERROR_MEDIA = 6002;
    public static final int ERROR_TRIAL_END = 6003;

    /**
     * Play types: PLAY_TYPE_NONE is reported whenever no song is current, and reset sets it;
     * setPlayList and addSongs store the other values.
     */
    public static final int PLAY_TYPE_LIST = 2;
    public static final int PLAY_TYPE_NONE = 3;

    /**
     * Play modes; setPlayMode rejects any other value, and nextIndex and onSongEnd branch on them.
     */
    public static final int MODE_LOOP = 1;
    public static final int MODE_SINGLE = 2;
    public static final int MODE_RANDOM = 3;

    /**
     * Passed as the first argument of the ComplexDataSourceConfig that buildConfig makes for each
     * opened song.
     */
    private static final int DEFAULT_LEVEL = 320000;
    /**
     * Longest gap in milliseconds between progress ticks; a trial end can shorten it.
     */
    private static final long PROGRESS_INTERVAL = 1000;
    /**
     * Keys under which openSong stores per-open options on the data source; play, pause and seek
     * rewrite them while the song loads, and onPrepared reads them once it is ready.
     */
    private static final String EXTRA_SEEK_TO = "seekTo";
    private static final String EXTRA_AUTO_PLAY = "autoPlay";
    private static final String EXTRA_BY_USER = "byUser";

    /**
     * Set in onCreate and cleared in onDestroy; volatile because isServiceAlive can be read from
     * any thread.
     */
    private static volatile boolean sAlive;

    /**
     * Main-looper handler: commands, async results and the progress tick all run through it, which
     * keeps state changes on one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so detail fetches, URL opens and cache fills run one at a time in the
     * order queued; onDestroy shuts it down.
     */
    private final ExecutorService mNetExecutor = Executors.newSingleThreadExecutor();
    private final IPlayerNetRequest mNetRequest = new SongUrlRequest();
    private final Random mRandom = new Random();
    /**
     * Changed on the main thread only; binder-thread getters reach it through current().
     */
    private final List<MusicInfo> mPlayList = new ArrayList<>();
    /**
     * Keyed by the client's own key; a second add under the same key replaces the first, and a
     * null callback removes it.
     */
    private final Map<String, PlayControllCallback> mRpcCallbacks = new HashMap<>();
    /**
     * Primary client: it gets every report first and is the only one asked whether its activity is
     * visible.
     */
    private PlayControllCallback mCallback;
    /**
     * Refer and extra info of the list that is playing; sent with every music info report and
     * cleared by reset.
     */
    private PlayExtraInfo mExtraInfo;
    private MediaPlayer mPlayer;
    private ComplexDataSource mDataSource;
    /**
     * These are volatile because binder-thread getters read them without posting to the handler.
     */
    private volatile int mIndex;
    private volatile int mPlayMode = MODE_LOOP;
    private volatile int mPlayType = PLAY_TYPE_NONE;
    private volatile int mState = STATE_STOPPED;
    /**
     * True only from onPrepared until releasePlayer; every call on mPlayer that needs a prepared
     * player checks it first.
     */
    private volatile boolean mPrepared;
    /**
     * Set by pause and stop, cleared by startPlaying.
     */
    private volatile boolean mPausedByUser;
    /** Raised by every open and reset; a song's open started under an older value is dropped. */
    private int mGeneration;
    /** Raised by every new list and reset; details fetched under an older value are dropped. */
    private int mListGeneration;

    public static boolean isServiceAlive() {
        return sAlive;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, PlayService.class));
    }

    /**
     * Commands and callback changes are posted to the main thread; the getters below answer on the
     * binder thread from volatile fields and local copies.
     */
    private final PlayController.Stub mBinder = new PlayController.Stub() {
        @Override
        public void call(int what, int arg1, int arg2, CallPayload callPayload) {
            // The payload is unwrapped on the binder thread; arg2 is ignored by both call and
            // call2.
            Object value = callPayload != null ? callPayload.getValue() : null;
            mHandler.post(() -> handleCommand(what, arg1, value));
        }

        @Override
        public void call2(int what, int arg1, int arg2, Intent intent) {
            mHandler.post(() -> handleIntentCommand(what, intent));
        }

        @Override
        public void setCallback(PlayControllCallback playControllCallback) {
            // Replaces the primary callback; the music info report that follows reaches RPC
            // callbacks as well.
            mHandler.post(() -> {
                mCallback = playControllCallback;
                // A new client learns at once what plays.
                reportMusicInfo();
            });
        }

        @Override
        public void addRPCCallback(String key, PlayControllCallback playControllCallback) {
            // Posted like commands, so a later report sees the change in order.
            mHandler.post(() -> {
                if (playControllCallback != null) {
                    mRpcCallbacks.put(key, playControllCallback);
                } else {
                    mRpcCallbacks.remove(key);
                }
            });
        }

        @Override
        public boolean canAddMusicToNextPlay() {
            // True whenever a song is current, whatever the play state.
            return current() != null;
        }

        @Override
        public int getAudioSessionId() {
            // mPlayer is read once so the null check and the call use the same object.
            MediaPlayer player = mPlayer;
            return player != null ? player.getAudioSessionId() : 0;
        }

        @Override
        public int getCurrentPlayIndex() {
            return mIndex;
        }

        @Override
        public int getCurrentTime() {
            return position();
        }

        @Override
        public int getPlayMode() {
            return mPlayMode;
        }

        @Override
        public int getPlayType() {
            // A stored play type is reported only while a song is current.
            return current() != null ? mPlayType : PLAY_TYPE_NONE;
        }

        @Override
        public int getPlaybackState() {
            return mState;
        }

        @Override
        public SimpleMusicInfo getPlayingSimpleMusic() {
            MusicInfo music = current();
            return music != null ? new SimpleMusicInfo(music) : null;
        }

        @Override
        public int getPlayingState() {
            return mState;
        }

        @Override
        public boolean isDlnaPlaying() {
            // This player plays on the device only.
            return false;
        }

        @Override
        public boolean isMusicCacheComplete(long id) {
            // Only the data source of the last opened song is asked, under the decimal string of
            // the id.
            ComplexDataSource dataSource = mDataSource;
            return dataSource != null && dataSource.supportCacheFile()
                    && dataSource.getNMVirtualFileManager().getCompleteFile(String.valueOf(id)) != null;
        }

        @Override
        public boolean isPlayerNotInit() {
            return mPlayer == null;
        }

        @Override
        public boolean isPlayingFullTrialMusic() {
            MusicInfo music = current();
            // True for any current song with a trial span, loaded or not.
            return music != null && music.getFreeTrialPrivilege() != null;
        }

        @Override
        public boolean isPlayingListenedFullTrialMusic() {
            // A trial's end moves on to the next song at once.
            return false;
        }

        @Override
        public boolean isPlayingMusicInfo() {
            return current() != null;
        }

        @Override
        public boolean isPlayingPausedByUserOrStopped() {
            // True after pause or stop, false once startPlaying runs; a stopped state counts too.
            return mPausedByUser || mState == STATE_STOPPED;
        }

        // Programs and radios are not played here: songs only.
        @Override
        public boolean isPlayingProgram(long id) {
            return false;
        }

        @Override
        public boolean isPlayingProgramInfo() {
            return false;
        }

        @Override
        public boolean isPlayingRadio(long id) {
            return false;
        }

        @Override
        public boolean isPlayingRadioInfo() {
            return false;
        }

        @Override
        public boolean isPlayingSportRadio() {
            return false;
        }

        @Override
        public boolean isRealPlaying() {
            MediaPlayer player = mPlayer;
            // A loading or paused song gives false, because both the prepared flag and the
            // player's own isPlaying are needed.
            return player != null && mPrepared && player.isPlaying();
        }

        @Override
        public boolean isStopPlayAfterComplete() {
            // Every mode goes on to a next song.
            return false;
        }

        @Override
        public boolean isVehiclePlayerManager() {
            return false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sAlive = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Both counters move first so network results posted after this point fail their
        // generation check.
        sAlive = false;
        mGeneration++;
        mListGeneration++;
        releasePlayer();
        // Interrupts the running network task and drops queued ones.
        mNetExecutor.shutdownNow();
        // callbacks() takes a copy, so a callback that fails does not stop the others from hearing
        // of the shutdown.
        for (PlayControllCallback callback : callbacks()) {
            try {
                callback.serviceDestoryCallback();
            } catch (RemoteException e) {
                Log.w(TAG, "serviceDestoryCallback", e);
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread; value is used only by CMD_LIKED, and list commands sent through
     * call land in the default branch.
     */
    private void handleCommand(int what, int arg1, Object value) {
        Log.i(TAG, "command " + what + " " + arg1);
        switch (what) {
            case CMD_PLAY:
                play();
                break;
            case CMD_PAUSE:
                pause();
                break;
            case CMD_STOP:
                stop();
                break;
            case CMD_SEEK:
                seek(arg1);
                break;
            case CMD_NEXT:
                skip(true);
                break;
            case CMD_PREV:
                skip(false);
                break;
            case CMD_SET_PLAY_MODE:
                setPlayMode(arg1);
                break;
            case CMD_RESET:
                reset();
                break;
            case CMD_MUSIC_INFO:
                reportMusicInfo();
                break;
            case CMD_LIKED:
                // value is the song id, arg1 1 for liked: the state the server keeps.
                for (MusicInfo music : mPlayList) {
                    // Every song whose id equals value is updated, duplicates included; a null or
                    // non-string value matches nothing.
                    if (music.getId().equals(value)) {
                        music.setLiked(arg1 == 1);
                    }
                }
                break;
            default:
                Log.w(TAG, "unknown command " + what);
        }
    }

    private void handleIntentCommand(int what, Intent intent) {
        // A null intent is ignored for both list commands.
        if (intent == null) {
            return;
        }
        if (what == CMD_SET_PLAY_LIST) {
            setPlayList(intent);
        } else if (what == CMD_ADD_SONGS) {
            addSongs(intent);
        } else {
            Log.w(TAG, "unknown intent command " + what);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> musicIds(Intent intent) {
        return (List<String>) intent.getSerializableExtra("music_ids");
    }

    /**
     * A new list from music_ids, started at play_song_id (else position) when need_play; without
     * music_ids the list stays and only the play type, mode and start change (a play scene).
     */
    private void setPlayList(Intent intent) {
        // Without playType the list type is assumed. The play mode changes at once, even when the
        // song fetch later fails or is superseded.
        List<String> ids = musicIds(intent);
        int playType = intent.getIntExtra("playType", PLAY_TYPE_LIST);
        if (intent.hasExtra("playMode")) {
            setPlayMode(intent.getIntExtra("playMode", mPlayMode));
        }
        int position = intent.getIntExtra("position", 0);
        int seekTo = intent.getIntExtra("targetToSeek", 0);
        boolean needPlay = intent.getBooleanExtra("need_play", true);
        // With no ids, a list type on an empty list does nothing. Example: ids null, playType 2,
        // position 5, three songs: clampIndex gives 2 and song 2 opens.
        if (ids == null) {
            if (playType == PLAY_TYPE_NONE) {
                reset();
            } else if (!mPlayList.isEmpty()) {
                mPlayType = playType;
                openSong(clampIndex(position), seekTo, needPlay, true);
            }
            return;
        }
        String playSongId = intent.getStringExtra("play_song_id");
        PlayExtraInfo extraInfo = new PlayExtraInfo(intent.getStringExtra("song_refer"), intent.getStringExtra("song_extra_info"));
        // Raising the counter before the fetch drops any older setPlayList or addSongs result
        // still in flight.
        int listGeneration = ++mListGeneration;
        fetchSongs(ids, listGeneration, songs -> {
            // This bump stops an open of the old list that is still loading, even when the new
            // list is empty and openSong is never called.
            mGeneration++;
            releasePlayer();
            mPlayList.clear();
            mPlayList.addAll(songs);
            mExtraInfo = extraInfo;
            mPlayType = playType;
            mIndex = 0;
            // arg1 is the new list size.
            report(MSG_PLAY_LIST_CHANGED, mPlayList.size(), 0, null);
            if (mPlayList.isEmpty()) {
                reportStopped();
                return;
            }
            // play_song_id wins over position. Example: songs a, b, c and play_song_id c open
            // index 2; a null or absent id gives -1, so position is used. Without need_play the
            // song is still prepared, but paused.
            int index = indexOf(playSongId);
            openSong(index >= 0 ? index : clampIndex(position), seekTo, needPlay, true);
        });
    }

    /** Appends the songs not yet in the list; with need_play the first of them plays. */
    private void addSongs(Intent intent) {
        // Uses the current list generation without raising it, so a later setPlayList or reset
        // drops this result, yet it cancels nothing itself.
        List<String> ids = musicIds(intent);
        if (ids == null) {
            return;
        }
        boolean needPlay = intent.getBooleanExtra("need_play", true);
        PlayExtraInfo extraInfo = new PlayExtraInfo(intent.getStringExtra("song_refer"), intent.getStringExtra("song_extra_info"));
        fetchSongs(ids, mListGeneration, songs -> {
            int first = -1;
            for (MusicInfo song : songs) {
                // A song already listed keeps its place. Example: list a, b plus ids b, c: c is
                // appended at 2, first is 1, so b plays.
                int at = indexOf(song.getId());
                if (at < 0) {
                    mPlayList.add(song);
                    at = mPlayList.size() - 1;
                }
                if (first < 0) {
                    first = at;
                }
            }
            // The new extra info and list type are taken only when none is held or nothing is
            // current.
            if (mExtraInfo == null || current() == null) {
                mExtraInfo = extraInfo;
                mPlayType = PLAY_TYPE_LIST;
            }
            report(MSG_PLAY_LIST_CHANGED, mPlayList.size(), 0, null);
            // An empty result plays nothing even with need_play.
            if (needPlay && first >= 0) {
                openSong(first, 0, true, true);
            }
        });
    }

    private interface SongsReceiver {
        void onSongs(List<MusicInfo> songs);
    }

    /** Gets the songs' details off the main thread, then hands them over on it. */
    private void fetchSongs(List<String> ids, int listGeneration, SongsReceiver receiver) {
        // The ids are copied before the worker uses them. Any exception, runtime ones included,
        // becomes ERROR_NETWORK, and the generation is checked again on the main thread, where the
        // counter changes.
        mNetExecutor.execute(() -> {
            try {
                List<MusicInfo> songs = mNetRequest.getMusicInfos(new ArrayList<>(ids));
                mHandler.post(() -> {
                    if (listGeneration == mListGeneration) {
                        receiver.onSongs(songs);
                    }
                });
            } catch (Exception e) {
                mHandler.post(() -> {
                    if (listGeneration == mListGeneration) {
                        fail(ERROR_NETWORK, "song details failed: " + e.getMessage(), true);
                    }
                });
            }
        });
    }

    /**
     * Linear scan returning the first match; a null id gives -1.
     */
    private int indexOf(String id) {
        for (int i = 0; i < mPlayList.size(); i++) {
            if (mPlayList.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example with three songs: -2 gives 0 and 7 gives 2; on an empty list it gives -1, so callers
     * check for an empty list first.
     */
    private int clampIndex(int position) {
        return Math.min(Math.max(position, 0), mPlayList.size() - 1);
    }

    private MusicInfo current() {
        // Locals keep the bound check and get on one read; after reset mIndex is 0 on an empty
        // list, which gives null.
        List<MusicInfo> list = mPlayList;
        int index = mIndex;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private ComplexDataSourceConfig buildConfig() {
        // Cache size 0 keeps no cache; below 0 sets no limit.
        return new ComplexDataSourceConfig(DEFAULT_LEVEL, OAuthConst.sdkConfig.getCacheMaxSize() != 0);
    }

    /** Opens the song at index: its play URL off the main thread, then the player. */
    private void openSong(int index, int seekTo, boolean autoPlay, boolean byUser) {
        // The generation is taken before release, so a result of the previous open is dropped.
        // index must lie within the list, or get throws; every caller ensures that.
        int generation = ++mGeneration;
        releasePlayer();
        mIndex = index;
        MusicInfo music = mPlayList.get(index);
        ComplexDataSource dataSource = ComplexDataSource.newInstance(music, buildConfig());
        dataSource.setExtraInfo(EXTRA_SEEK_TO, seekTo);
        dataSource.setExtraInfo(EXTRA_AUTO_PLAY, autoPlay);
        // Options are stored on the data source, not in fields, so play, pause and seek during
        // loading can change them before onPrepared reads them.
        dataSource.setExtraInfo(EXTRA_BY_USER, byUser);
        mDataSource = dataSource;
        // State goes to loading first, so the music info that follows carries the new song with
        // loading true.
        setState(STATE_LOADING);
        reportMusicInfo();
        mNetExecutor.execute(() -> {
            try {
                String source = dataSource.open();
                mHandler.post(() -> {
                    if (generation == mGeneration) {
                        startPlayer(source);
                    }
                });
            } catch (Exception e) {
                mHandler.post(() -> {
                    if (generation == mGeneration) {
                        // A URL failure passes on the byUser of the open: false for an automatic
                        // move to the next song.
                        fail(ERROR_NETWORK, "play url failed: " + e.getMessage(), byUser);
                    }
                });
            }
        });
    }

    private void startPlayer(String source) {
        // Each listener checks mp == mPlayer, so events from a released player are ignored.
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(this::onPrepared);
        player.setOnCompletionListener(mp -> {
            if (mp == mPlayer) {
                // A trial song that reaches its natural end is routed through onTrialEnd, so the
                // client still gets ERROR_TRIAL_END.
                if (trial() != null) {
                    onTrialEnd();
                } else {
                    onSongEnd();
                }
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mPlayer) {
                fail(ERROR_MEDIA, "media error " + what + "/" + extra, false);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        player.setOnSeekCompleteListener(mp -> {
            if (mp == mPlayer) {
                report(MSG_SEEK_COMPLETE, mp.getCurrentPosition(), 0, null);
                // The new position is the progress, paused or not.
                report(MSG_PROGRESS, mp.getCurrentPosition(), duration(), null);
                // The progress (and a trial's end) is checked at the new position at once.
                if (mState == STATE_PLAYING) {
                    mHandler.removeCallbacks(mProgressTick);
                    mHandler.post(mProgressTick);
                }
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (mp == mPlayer) {
                report(MSG_BUFFER, percent, 0, null);
            }
        });
        // Set before setDataSource so fail releases this player if opening throws.
        mPlayer = player;
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // byUser is read back from the options openSong stored on the data source.
            fail(ERROR_MEDIA, "cannot open " + source + ": " + e.getMessage(), Boolean.TRUE.equals(mDataSource.getExtraInfo(EXTRA_BY_USER)));
        }
    }

    private void onPrepared(MediaPlayer player) {
        if (player != mPlayer) {
            return;
        }
        mPrepared = true;
        ComplexDataSource dataSource = mDataSource;
        report(MSG_PREPARED, mIndex, 0, null);
        // The seek target is the larger of the requested seek and the trial start, then kept
        // within the trial. Example: trial 30000–60000 and seek 0 give 30000; seek 90000 gives
        // 60000. With no trial and seek 0 no seek is made. The cast relies on openSong and seek
        // storing an int.
        int seekTo = Math.max((Integer) dataSource.getExtraInfo(EXTRA_SEEK_TO), trialStart());
        if (seekTo > 0) {
            player.seekTo(clampToTrial(seekTo));
        }
        // Read now, so a play or pause sent while loading decides the outcome.
        if (Boolean.TRUE.equals(dataSource.getExtraInfo(EXTRA_AUTO_PLAY))) {
            startPlaying();
        } else {
            setState(STATE_PAUSED);
            report(MSG_PAUSED, 0, 0, null);
            reportMusicInfo();
        }
        // The cache fill is queued behind any pending network work; a failure is only logged.
        mNetExecutor.execute(() -> {
            try {
                dataSource.fillCache();
            } catch (IOException e) {
                Log.w(TAG, "cache fill failed for " + dataSource.getSourceId(), e);
            }
        });
    }

    /**
     * Needs a prepared mPlayer. Removing before posting keeps a single tick chain running.
     */
    private void startPlaying() {
        mPlayer.start();
        mPausedByUser = false;
        setState(STATE_PLAYING);
        report(MSG_STARTED, position(), 0, null);
        reportMusicInfo();
        mHandler.removeCallbacks(mProgressTick);
        mHandler.post(mProgressTick);
    }

    private void play() {
        // Three cases: resume a prepared player, let a loading song start once ready, or reopen
        // the current song when it was released or failed.
        if (mPlayer != null && mPrepared) {
            if (mState != STATE_PLAYING) {
                startPlaying();
            }
        } else if (mState == STATE_LOADING && mDataSource != null) {
            mDataSource.setExtraInfo(EXTRA_AUTO_PLAY, true);
        } else if (current() != null) {
            openSong(mIndex, 0, true, true);
        }
    }

    private void pause() {
        // While loading, only the autoPlay option flips; a song that is neither loading nor
        // playing is left as is.
        if (mState == STATE_LOADING && mDataSource != null) {
            mDataSource.setExtraInfo(EXTRA_AUTO_PLAY, false);
        } else if (mPrepared && mState == STATE_PLAYING) {
            mPlayer.pause();
            mPausedByUser = true;
            mHandler.removeCallbacks(mProgressTick);
            setState(STATE_PAUSED);
            report(MSG_PAUSED, 0, 0, null);
        }
    }

    /** Stops at the start: the next play starts the song over. */
    private void stop() {
        // The player is kept and rewound to the trial start, or 0, so the next play resumes
        // without reloading; the seek listener then reports the progress.
        if (mPrepared && mState != STATE_STOPPED) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            mPlayer.seekTo(trialStart());
            mPausedByUser = true;
            mHandler.removeCallbacks(mProgressTick);
            reportStopped();
        }
    }

    private void seek(int ms) {
        // Before preparation the position is stored for onPrepared; with no data source the seek
        // is dropped.
        if (mPrepared) {
            mPlayer.seekTo(clampToTrial(ms));
        } else if (mDataSource != null) {
            mDataSource.setExtraInfo(EXTRA_SEEK_TO, ms);
        }
    }

    /** Next or previous by the user: single mode moves on too, random picks at random. */
    private void skip(boolean next) {
        // Passes byUser true, so a failed open is reported as the user's.
        if (!mPlayList.isEmpty()) {
            openSong(nextIndex(next), 0, true, true);
        }
    }

    /** A song played to its end (or its trial's end): single mode plays it again. */
    private void onSongEnd() {
        // Passes byUser false; single mode reopens the same index from the start.
        mHandler.removeCallbacks(mProgressTick);
        if (!mPlayList.isEmpty()) {
            openSong(mPlayMode == MODE_SINGLE ? mIndex : nextIndex(true), 0, true, false);
        }
    }

    /**
     * Callers check that the list is not empty, since size 0 would make % throw. Example: size 4,
     * index 0, previous gives (0+3)%4 = 3; next from 3 gives 0.
     */
    private int nextIndex(boolean next) {
        int size = mPlayList.size();
        return mPlayMode == MODE_RANDOM ? randomIndex() : (mIndex + (next ? 1 : size - 1)) % size;
    }

    /** Another index than the playing one when there is one. */
    private int randomIndex() {
        int size = mPlayList.size();
        if (size < 2) {
            return 0;
        }
        int index = mRandom.nextInt(size - 1);
        return index >= mIndex ? index + 1 : index;
    }

    /**
     * Only the mode and its report change; the current song keeps playing.
     */
    private void setPlayMode(int mode) {
        if (mode != MODE_LOOP && mode != MODE_SINGLE && mode != MODE_RANDOM) {
            Log.w(TAG, "unknown play mode " + mode);
            return;
        }
        mPlayMode = mode;
        report(MSG_PLAY_MODE, mode, 0, null);
    }

    /** Empties the list and the player. */
    private void reset() {
        // Both counters move so pending detail fetches and opens are dropped; the list clear is
        // reported before the stopped state.
        mGeneration++;
        mListGeneration++;
        releasePlayer();
        mPlayList.clear();
        mIndex = 0;
        mPlayType = PLAY_TYPE_NONE;
        mExtraInfo = null;
        report(MSG_LIST_CLEARED, 0, 0, null);
        setState(STATE_STOPPED);
    }

    /**
     * The player is released first, then the error and then the stopped state go out; the list and
     * index stay, so the music info still names the failed song.
     */
    private void fail(int code, String message, boolean byUser) {
        Log.e(TAG, message);
        releasePlayer();
        reportError(code, message, byUser);
        reportStopped();
    }

    /** Message 100: arg1 the index, arg2 the code, obj {message, song id, by user}. */
    private void reportError(int code, String message, boolean byUser) {
        MusicInfo music = current();
        report(MSG_ERROR, mIndex, code, new Object[]{message, music != null ? music.getId() : "", byUser});
    }

    private void reportStopped() {
        setState(STATE_STOPPED);
        report(MSG_STOPPED, 0, 0, null);
        reportMusicInfo();
    }

    /**
     * The player is stopped only when prepared, playing and the data source asks for it; it is
     * always released. mDataSource is kept, so isMusicCacheComplete still sees the last song.
     */
    private void releasePlayer() {
        mHandler.removeCallbacks(mProgressTick);
        MediaPlayer player = mPlayer;
        if (player != null) {
            if (mPrepared && mState == STATE_PLAYING && mDataSource.changeSongNeedStop()) {
                player.stop();
            }
            player.release();
        }
        mPlayer = null;
        mPrepared = false;
    }

    /** Progress while playing; ends a trial at its end. */
    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || mState != STATE_PLAYING) {
                return;
            }
            int position = position();
            SongUrlInfo.FreeTrialPrivilege trial = trial();
            if (trial != null && position >= trial.getEnd()) {
                onTrialEnd();
                return;
            }
            // Progress goes out only while the primary client reports its activity visible, but
            // the trial check and rescheduling run regardless.
            if (isActivityVisible()) {
                report(MSG_PROGRESS, position, duration(), null);
            }
            long delay = PROGRESS_INTERVAL;
            if (trial != null) {
                delay = Math.max(1, Math.min(delay, trial.getEnd() - position));
            }
            mHandler.postDelayed(this, delay);
        }
    };

    /** The trial span is played: the client learns it (ERROR_TRIAL_END), then the list goes on. */
    private void onTrialEnd() {
        // Pausing first stops audio past the trial while the next song loads; in single mode
        // onSongEnd reopens this same song.
        mPlayer.pause();
        reportError(ERROR_TRIAL_END, "free trial ended", false);
        onSongEnd();
    }

    private SongUrlInfo.FreeTrialPrivilege trial() {
        MusicInfo music = current();
        return music != null ? music.getFreeTrialPrivilege() : null;
    }

    private int trialStart() {
        SongUrlInfo.FreeTrialPrivilege trial = trial();
        // The trial start in whole milliseconds; 0 without a trial.
        return trial != null ? (int) trial.getStart() : 0;
    }

    /**
     * Without a trial only negatives are raised to 0. Example with trial 30000–60000: 10000 gives
     * 30000 and 75000 gives 60000.
     */
    private int clampToTrial(int ms) {
        SongUrlInfo.FreeTrialPrivilege trial = trial();
        if (trial == null) {
            return Math.max(ms, 0);
        }
        return (int) Math.min(Math.max(ms, trial.getStart()), trial.getEnd());
    }

    /**
     * 0 until the player is prepared.
     */
    private int position() {
        MediaPlayer player = mPlayer;
        return player != null && mPrepared ? player.getCurrentPosition() : 0;
    }

    /**
     * Before preparation the song's stored duration is used, so music info reports while loading
     * still carry a length.
     */
    private int duration() {
        MediaPlayer player = mPlayer;
        if (player != null && mPrepared) {
            return player.getDuration();
        }
        MusicInfo music = current();
        return music != null ? (int) music.getDuration() : 0;
    }

    /**
     * Every call is reported, even when the state does not change.
     */
    private void setState(int state) {
        mState = state;
        report(MSG_PLAY_STATE, state, 0, null);
    }

    /** Message 51: arg1 the index, arg2 the play type, obj {song, position, duration, extra, playing, loading}. */
    private void reportMusicInfo() {
        MusicInfo music = current();
        report(MSG_MUSIC_INFO, mIndex, music != null ? mPlayType : PLAY_TYPE_NONE, new Object[]{
                music, position(), duration(), mExtraInfo, mState == STATE_PLAYING, mState == STATE_LOADING});
    }

    /**
     * Only the primary client is asked; no client or a failed call counts as not visible.
     */
    private boolean isActivityVisible() {
        try {
            return mCallback != null && mCallback.isActivityVisible();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * A fresh list each call, with the primary callback first, so a report loop is not affected by
     * later changes to the map.
     */
    private List<PlayControllCallback> callbacks() {
        List<PlayControllCallback> all = new ArrayList<>(mRpcCallbacks.values());
        if (mCallback != null) {
            all.add(0, mCallback);
        }
        return all;
    }

    /**
     * One data object is shared by all receivers; a failing client is logged and skipped so the
     * rest still get the report.
     */
    private void report(int what, int arg1, int arg2, Object value) {
        PlayCallbackData data = new PlayCallbackData(value);
        for (PlayControllCallback callback : callbacks()) {
            try {
                callback.callback(what, arg1, arg2, data);
            } catch (RemoteException e) {
                Log.w(TAG, "report " + what + " failed", e);
            }
        }
    }
}
