package com.netease.cloudmusic.mini.player.datasource;

/**
 * How a data source opens a song: the quality level asked of the server and whether the audio
 * is kept in the cache.
 */
public class ComplexDataSourceConfig {
    private final int level;
    private final boolean cacheEnabled;

    public ComplexDataSourceConfig(int level, boolean cacheEnabled) {
        this.level = level;
        this.cacheEnabled = cacheEnabled;
    }

    public int getLevel() {
        return level;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }
}
