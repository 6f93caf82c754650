package com.netease.cloudmusic.miniplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The value of a report from the player service (PlayControllCallback.callback), read by the
 * client as msg.obj: for example the Object[] of message 51.
 */
public class PlayCallbackData implements Parcelable {
    public final Object data;

    public PlayCallbackData(Object data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Layout: data as Parcel.writeValue writes it; an Object[] comes back as an Object[]. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }

    public static final Creator<PlayCallbackData> CREATOR = new Creator<PlayCallbackData>() {
        @Override
        public PlayCallbackData createFromParcel(Parcel in) {
            return new PlayCallbackData(in.readValue(PlayCallbackData.class.getClassLoader()));
        }

        @Override
        public PlayCallbackData[] newArray(int size) {
            return new PlayCallbackData[size];
        }
    };
}
