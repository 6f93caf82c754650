/*
 * Provides the playback data source for a MusicInfo item. Play URLs are fetched through one
 * SongUrlRequest, and that same object is returned as the player's network request. The audio
 * cache manager is sized from the SDK's cache directory name and maximum size. URL results are
 * copied back onto the music item. newInstance sets the inherited meta and config, and
 * setExtraInfo/getExtraInfo keep a per-instance key-value map.
 */
package com.netease.cloudmusic.mini.player.datasource;

import com.netease.cloudmusic.mini.player.base.meta.MusicMeta;
import com.netease.cloudmusic.mini.player.buffersource.NMCacheFileManagerHelper;
import com.netease.cloudmusic.mini.player.meta.MusicInfo;
import com.netease.cloudmusic.mini.player.meta.SongUrlInfo;
import com.netease.cloudmusic.mini.player.meta.UrlInfo;
import com.netease.cloudmusic.mini.player.network.IPlayerNetRequest;
import com.netease.cloudmusic.miniplayer.SongUrlRequest;
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst;
import com.netease.cloudmusic.sdk.NMCommonCache.NMVirtualFileManager;

import java.util.HashMap;
import java.util.Map;

public class ComplexDataSource extends ComplexBaseDataSource<MusicInfo> {

    /**
     * One instance backs both getPlayUrlInfo and getPlayerNetRequest, so URL lookups and player
     * network requests share it.
     */
    private SongUrlRequest songUrlRequest = new SongUrlRequest();
    /**
     * A HashMap, so a null key or value can be stored, and a key never set reads back as null.
     */
    private Map<String, Object> mExtraInfo = new HashMap<>();

    /**
     * Assigns the inherited fields directly. putBizUrlData later dereferences mMusicMeta, so
     * callers should pass a non-null musicMeta.
     */
    public static ComplexDataSource newInstance(
            MusicInfo musicMeta,
            ComplexDataSourceConfig config) {
        ComplexDataSource dataSource = new ComplexDataSource();
        dataSource.mMusicMeta = musicMeta;
        dataSource.mConfig = config;
        return dataSource;
    }

    @Override
    public boolean changeSongNeedStop() {
        return super.changeSongNeedStop();
    }

    @Override
    public Object getExtraInfo(String key) {
        return mExtraInfo.get(key);
    }

    @Override
    public NMVirtualFileManager getNMVirtualFileManager() {
        return NMCacheFileManagerHelper.INSTANCE
                .getAudioFileManager(OAuthConst.sdkConfig.getCacheDirName(),OAuthConst.sdkConfig.getCacheMaxSize());
    }

    @Override
    public UrlInfo getPlayUrlInfo(String id, int level) {
        return songUrlRequest.getSongUrlInfo(id, level);
    }

    @Override
    public IPlayerNetRequest getPlayerNetRequest() {
        return songUrlRequest;
    }

    @Override
    public String getSourceId() {
        return super.getSourceId();
    }

    @Override
    public void mergeUrlInfoToMusicInfo(UrlInfo urlInfo, MusicMeta meta) {
        // Does nothing unless both arguments have the expected subtypes. A null free-trial
        // privilege leaves the meta's current value as it is rather than clearing it.
        if((urlInfo instanceof SongUrlInfo) && (meta instanceof MusicInfo)){
            SongUrlInfo songUrlInfo = (SongUrlInfo) urlInfo;
            if(songUrlInfo.getFreeTrialPrivilege() != null){
                ((MusicInfo)meta).setFreeTrialPrivilege(songUrlInfo.getFreeTrialPrivilege());
            }
        }
    }

    @Override
    public void putBizUrlData(UrlInfo urlInfo) {
        // The base class handles the URL first. Only then is a SongUrlInfo stored in the item's
        // outer data, which needs mMusicMeta and its getOuterData() to be non-null.
        super.putBizUrlData(urlInfo);
        if(urlInfo instanceof SongUrlInfo){
            mMusicMeta.getOuterData().setSu((SongUrlInfo) urlInfo);
        }
    }

    @Override
    public void setExtraInfo(String key, Object value) {
        mExtraInfo.put(key, value);
    }

    @Override
    public boolean supportCacheFile() {
        return super.supportCacheFile();
    }
}
