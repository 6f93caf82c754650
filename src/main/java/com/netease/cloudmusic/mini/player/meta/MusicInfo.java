package com.netease.cloudmusic.mini.player.meta;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.cloudmusic.mini.player.base.meta.MusicMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * A song as the server details it, plus what playing it adds: the trial span, the play URL
 * answered for it (outer data) and whether the user likes it.
 */
public class MusicInfo extends MusicMeta implements Parcelable {
    private List<String> artists = new ArrayList<>();
    private String album;
    private String coverUrl;
    private int fee;
    private boolean liked;
    private SongUrlInfo.FreeTrialPrivilege freeTrialPrivilege;
    private OuterData outerData = new OuterData();

    public MusicInfo() {
    }

    public MusicInfo(String id, String name, long duration, int fee) {
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.fee = fee;
    }

    /** The numeric song id, 0 when the id is not a number. */
    public long getFilterMusicId() {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Bit rate of the play URL answered for this song, 0 before one is. */
    public int getCurrentBitRate() {
        SongUrlInfo su = outerData.getSu();
        return su != null ? su.getBr() : 0;
    }

    public List<String> getArtists() {
        return artists;
    }

    public String getAlbum() {
        return album;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getFee() {
        return fee;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public SongUrlInfo.FreeTrialPrivilege getFreeTrialPrivilege() {
        return freeTrialPrivilege;
    }

    public void setFreeTrialPrivilege(SongUrlInfo.FreeTrialPrivilege freeTrialPrivilege) {
        this.freeTrialPrivilege = freeTrialPrivilege;
    }

    public OuterData getOuterData() {
        return outerData;
    }

    @Override
    public String toString() {
        return "MusicInfo{id=" + id + ", name=" + name + ", artists=" + artists + ", duration=" + duration
                + ", fee=" + fee + ", trial=" + (freeTrialPrivilege != null) + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout: id, name, duration, artists, album, coverUrl, fee, liked, the trial (flag, start,
     * end), then the answered play URL (flag, then its fields).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeStringList(artists);
        dest.writeString(album);
        dest.writeString(coverUrl);
        dest.writeInt(fee);
        dest.writeInt(liked ? 1 : 0);
        SongUrlInfo.FreeTrialPrivilege.write(dest, freeTrialPrivilege);
        SongUrlInfo su = outerData.getSu();
        dest.writeInt(su != null ? 1 : 0);
        if (su != null) {
            su.writeTo(dest);
        }
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            MusicInfo music = new MusicInfo(in.readString(), in.readString(), in.readLong(), 0);
            in.readStringList(music.artists);
            music.album = in.readString();
            music.coverUrl = in.readString();
            music.fee = in.readInt();
            music.liked = in.readInt() != 0;
            music.freeTrialPrivilege = SongUrlInfo.FreeTrialPrivilege.read(in);
            if (in.readInt() != 0) {
                SongUrlInfo su = new SongUrlInfo();
                su.readFrom(in);
                music.outerData.setSu(su);
            }
            return music;
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };

    /**
     * Data the play adds from outside the song's details.
     */
    public static class OuterData {
        private SongUrlInfo su;

        public SongUrlInfo getSu() {
            return su;
        }

        public void setSu(SongUrlInfo su) {
            this.su = su;
        }
    }
}
