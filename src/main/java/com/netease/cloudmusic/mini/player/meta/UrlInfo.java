package com.netease.cloudmusic.mini.player.meta;

import android.os.Parcel;

/**
 * Where a track's audio is fetched from, as the server answers it.
 */
public class UrlInfo {
    protected String id;
    protected String url;
    protected int br;
    protected long size;
    protected String type;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getBr() {
        return br;
    }

    /** Parcel layout: id, url, br, size, type. */
    void writeTo(Parcel dest) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeInt(br);
        dest.writeLong(size);
        dest.writeString(type);
    }

    void readFrom(Parcel in) {
        id = in.readString();
        url = in.readString();
        br = in.readInt();
        size = in.readLong();
        type = in.readString();
    }
}
