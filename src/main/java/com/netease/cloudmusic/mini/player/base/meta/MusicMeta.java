package com.netease.cloudmusic.mini.player.base.meta;

/**
 * What every playable track has: an id, a name and a length in ms.
 */
public class MusicMeta {
    protected String id;
    protected String name;
    protected long duration;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}
