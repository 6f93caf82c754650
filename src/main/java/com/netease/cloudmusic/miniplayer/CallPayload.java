package com.netease.cloudmusic.miniplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The value of a command sent to the player service with PlayController.call: anything
 * Parcel.writeValue can write.
 */
public class CallPayload implements Parcelable {
    private final Object value;

    public CallPayload(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Layout: the value as Parcel.writeValue writes it (type tag, then the value). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(value);
    }

    public static final Creator<CallPayload> CREATOR = new Creator<CallPayload>() {
        @Override
        public CallPayload createFromParcel(Parcel in) {
            return new CallPayload(in.readValue(CallPayload.class.getClassLoader()));
        }

        @Override
        public CallPayload[] newArray(int size) {
            return new CallPayload[size];
        }
    };
}
