package com.netease.cloudmusic.mini.player.meta;

import android.os.Parcel;

/**
 * Where a track's audio is fetched from, as the server answers it.
 */
public class UrlInfo {
    protected String url;
    protected int br;

    public String getUrl() {
        return url;
    }

    public int getBr() {
        return br;
    }

    /** Parcel layout: url, br. */
    void writeTo(Parcel dest) {
        dest.writeString(url);
        dest.writeInt(br);
    }

    void readFrom(Parcel in) {
        url = in.readString();
        br = in.readInt();
    }
}
