/*
 * Carries a song's id, name, joined artist names and duration across the binder as a read-only
 * Parcelable. The MusicInfo constructor flattens the artist list into one string, and
 * createFromParcel rebuilds through the main constructor.
 */
package com.netease.cloudmusic.mini.player.meta.virtual;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.cloudmusic.mini.player.meta.MusicInfo;

/**
 * The few facts of the playing song that travel over the binder.
 */
public class SimpleMusicInfo implements Parcelable {
    private final String id;
    private final String name;
    private final String artists;
    private final long duration;

    public SimpleMusicInfo(String id, String name, String artists, long duration) {
        this.id = id;
        this.name = name;
        this.artists = artists;
        this.duration = duration;
    }

    /**
     * Artists are joined with "/": ["A", "B"] gives "A/B", and an empty list gives "".
     */
    public SimpleMusicInfo(MusicInfo music) {
        this(music.getId(), music.getName(), String.join("/", music.getArtists()), music.getDuration());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtists() {
        return artists;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Layout: id, name, artists, duration. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel, or fields land in the wrong places.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(artists);
        dest.writeLong(duration);
    }

    public static final Creator<SimpleMusicInfo> CREATOR = new Creator<SimpleMusicInfo>() {
        @Override
        public SimpleMusicInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in the order they were
            // written.
            return new SimpleMusicInfo(in.readString(), in.readString(), in.readString(), in.readLong());
        }

        @Override
        public SimpleMusicInfo[] newArray(int size) {
            return new SimpleMusicInfo[size];
        }
    };
}
