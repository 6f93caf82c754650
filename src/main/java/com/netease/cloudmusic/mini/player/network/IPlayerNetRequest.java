package com.netease.cloudmusic.mini.player.network;

import com.netease.cloudmusic.mini.player.meta.MusicInfo;
import com.netease.cloudmusic.mini.player.meta.UrlInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The player's calls to the music service. Each blocks, so it runs off the main thread, and a
 * failed call throws an IOException saying why.
 */
public interface IPlayerNetRequest {

    /** Details of the songs with these ids, in the order asked; unknown ids are left out. */
    List<MusicInfo> getMusicInfos(List<String> ids) throws IOException;

    UrlInfo getSongUrlInfo(String id, int level) throws IOException;

    /** Marks the song liked or not; returns the state the server keeps. */
    boolean likeMusic(String id, boolean like) throws IOException;

    /** Writes the audio at a play URL to out. */
    void download(String url, OutputStream out) throws IOException;
}
