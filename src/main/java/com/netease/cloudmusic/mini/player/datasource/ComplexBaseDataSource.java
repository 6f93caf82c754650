package com.netease.cloudmusic.mini.player.datasource;

import com.netease.cloudmusic.mini.player.base.meta.MusicMeta;
import com.netease.cloudmusic.mini.player.meta.UrlInfo;
import com.netease.cloudmusic.mini.player.network.IPlayerNetRequest;
import com.netease.cloudmusic.sdk.NMCommonCache.NMVirtualFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens one track for the player: asks for its play URL, merges what the answer adds into the
 * track, and gives the whole cached file instead of the URL once there is one.
 */
public abstract class ComplexBaseDataSource<T extends MusicMeta> {
    protected T mMusicMeta;
    protected ComplexDataSourceConfig mConfig;
    protected UrlInfo mUrlInfo;

    /** Whether the playing track is stopped before the next one opens. */
    public boolean changeSongNeedStop() {
        return true;
    }

    public abstract Object getExtraInfo(String key);

    public abstract void setExtraInfo(String key, Object value);

    public abstract NMVirtualFileManager getNMVirtualFileManager();

    public abstract UrlInfo getPlayUrlInfo(String id, int level) throws IOException;

    public abstract IPlayerNetRequest getPlayerNetRequest();

    public abstract void mergeUrlInfoToMusicInfo(UrlInfo urlInfo, MusicMeta meta);

    public String getSourceId() {
        return mMusicMeta.getId();
    }

    public void putBizUrlData(UrlInfo urlInfo) {
        mUrlInfo = urlInfo;
    }

    public boolean supportCacheFile() {
        return mConfig.isCacheEnabled();
    }

    /**
     * Returns what the player opens: the cached file's path when the song is cached whole, else
     * the play URL. The URL is asked for either way, since its answer carries the trial. Blocks.
     */
    public String open() throws IOException {
        UrlInfo urlInfo = getPlayUrlInfo(getSourceId(), mConfig.getLevel());
        if (urlInfo == null || urlInfo.getUrl() == null || urlInfo.getUrl().isEmpty()) {
            throw new IOException("no play url for song " + getSourceId());
        }
        mergeUrlInfoToMusicInfo(urlInfo, mMusicMeta);
        putBizUrlData(urlInfo);
        if (supportCacheFile()) {
            File cached = getNMVirtualFileManager().getCompleteFile(getSourceId());
            if (cached != null) {
                return cached.getAbsolutePath();
            }
        }
        return urlInfo.getUrl();
    }

    /** Downloads the opened song into the cache, so its next play reads the file. Blocks. */
    public void fillCache() throws IOException {
        if (!supportCacheFile() || mUrlInfo == null) {
            return;
        }
        NMVirtualFileManager fileManager = getNMVirtualFileManager();
        String key = getSourceId();
        if (fileManager.getCompleteFile(key) != null) {
            return;
        }
        File temp = fileManager.newTempFile(key);
        try (OutputStream out = new FileOutputStream(temp)) {
            getPlayerNetRequest().download(mUrlInfo.getUrl(), out);
        } catch (IOException e) {
            temp.delete();
            throw e;
        }
        fileManager.commit(key, temp);
    }
}
