package com.netease.cloudmusic.miniplayer;

import android.os.Parcel;

/**
 * The value of a command sent to the player service with PlayController.call: anything
 * Parcel.writeValue can write, in PlayCallbackData's layout.
 */
public class CallPayload extends PlayCallbackData {

    public CallPayload(Object value) {
        super(value);
    }

    public Object getValue() {
        return data;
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
