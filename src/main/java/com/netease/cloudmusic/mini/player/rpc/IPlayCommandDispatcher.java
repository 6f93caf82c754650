package com.netease.cloudmusic.mini.player.rpc;

import android.content.Context;

/**
 * Hears every report of the player service, after GlobalPlayConnectionInfoManager has taken its
 * own state from it, on the main thread.
 */
public interface IPlayCommandDispatcher {
    void dispatchPlayCommand(Context context, int what, int arg1, int arg2, Object value);
}
