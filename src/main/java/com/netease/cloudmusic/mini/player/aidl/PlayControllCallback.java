/*
 * Carries the player service's reports to a client over Binder. asInterface turns an IBinder into
 * this interface. The Proxy writes each call's arguments into a Parcel under a transaction code,
 * and the receiving Stub's onTransact checks the descriptor token, reads them back in the same
 * order and calls the matching method. Four methods are one-way and return once the parcel is
 * sent; isActivityVisible blocks for a reply holding an exception status and then 1 or 0.
 */
package com.netease.cloudmusic.mini.player.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.netease.cloudmusic.miniplayer.PlayCallbackData;

/**
 * Binder contract the player service reports through, written as PlayController is: the proxy's
 * write order and onTransact's read order per method form the wire format.
 */
public interface PlayControllCallback extends IInterface {
    /**
     * Subclassed on the receiving side, which implements the five methods and hands the Stub out
     * as the binder.
     */
    public static abstract class Stub extends Binder implements PlayControllCallback {
        public static final String DESCRIPTOR = "com.netease.cloudmusic.mini.player.aidl.PlayControllCallback";
        /**
         * Codes start at 1, which is FIRST_CALL_TRANSACTION, and must agree on both sides;
         * renumbering one breaks peers built with the other value.
         */
        public static final int TRANSACTION_callback = 1;
        public static final int TRANSACTION_onFFTDataCapture = 2;
        public static final int TRANSACTION_onAudioBeat = 3;
        public static final int TRANSACTION_isActivityVisible = 4;
        public static final int TRANSACTION_serviceDestoryCallback = 5;

        public static class Proxy implements PlayControllCallback {
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void callback(int what, int arg1, int arg2, PlayCallbackData eventInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(what);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    // Wire order: what, arg1, arg2, a 1 or 0 presence flag, then the data.
                    if (eventInfo != null) {
                        data.writeInt(1);
                        eventInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY sends without waiting and without a reply parcel, so an
                    // exception in the receiver's callback never comes back here.
                    this.mRemote.transact(TRANSACTION_callback, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onFFTDataCapture(float[] fft, int samplingRate, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeFloatArray writes the length first, -1 for null, and createFloatArray
                    // reads it back, so a null array arrives as null.
                    data.writeFloatArray(fft);
                    data.writeInt(samplingRate);
                    data.writeInt(length);
                    this.mRemote.transact(TRANSACTION_onFFTDataCapture, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onAudioBeat(boolean isBeat, float strength, int scene) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The flag travels as an int, 1 or 0; onTransact reads any non-zero value as
                    // true.
                    data.writeInt(isBeat ? 1 : 0);
                    data.writeFloat(strength);
                    data.writeInt(scene);
                    this.mRemote.transact(TRANSACTION_onAudioBeat, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public boolean isActivityVisible() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes this a blocking call: the thread waits until the receiver has
                    // filled reply.
                    this.mRemote.transact(TRANSACTION_isActivityVisible, data, reply, 0);
                    // readException rethrows an exception the receiver wrote, so it must come
                    // before reading the result.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void serviceDestoryCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_serviceDestoryCallback, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public Stub() {
            // attachInterface registers this object under the descriptor so queryLocalInterface
            // finds it in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local Stub itself in the same process, else a Proxy; null for a null binder. */
        public static PlayControllCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // In the same process, calls go straight to the Stub without parceling, so even a
            // one-way method then runs synchronously on the caller's thread.
            return localInterface instanceof PlayControllCallback ? (PlayControllCallback) localInterface : new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION lets a remote caller ask for the descriptor; it carries no
                // token to check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callback: {
                    // enforceInterface throws SecurityException when the token names another
                    // interface, rejecting a parcel written for a different contract.
                    parcel.enforceInterface(DESCRIPTOR);
                    int what = parcel.readInt();
                    int arg1 = parcel.readInt();
                    int arg2 = parcel.readInt();
                    // A flag of 0 yields null and nothing more is read; 1 means a PlayCallbackData
                    // follows.
                    PlayCallbackData eventInfo = parcel.readInt() != 0 ? PlayCallbackData.CREATOR.createFromParcel(parcel) : null;
                    callback(what, arg1, arg2, eventInfo);
                    return true;
                }
                case TRANSACTION_onFFTDataCapture: {
                    parcel.enforceInterface(DESCRIPTOR);
                    float[] fft = parcel.createFloatArray();
                    int samplingRate = parcel.readInt();
                    // The last int is read inside the argument list; Java evaluates arguments left
                    // to right, so it is still read after samplingRate.
                    onFFTDataCapture(fft, samplingRate, parcel.readInt());
                    return true;
                }
                case TRANSACTION_onAudioBeat: {
                    parcel.enforceInterface(DESCRIPTOR);
                    boolean isBeat = parcel.readInt() != 0;
                    float strength = parcel.readFloat();
                    onAudioBeat(isBeat, strength, parcel.readInt());
                    return true;
                }
                case TRANSACTION_isActivityVisible: {
                    parcel.enforceInterface(DESCRIPTOR);
                    boolean visible = isActivityVisible();
                    // The status goes first, matching the Proxy's readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(visible ? 1 : 0);
                    return true;
                }
                case TRANSACTION_serviceDestoryCallback:
                    parcel.enforceInterface(DESCRIPTOR);
                    serviceDestoryCallback();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which answers the system's
                    // own transactions and returns false for the rest.
                    return super.onTransact(code, parcel, reply, flags);
            }
        }
    }

    /** One-way: a report (what, arg1, arg2) with its value in eventInfo.data. */
    void callback(int what, int arg1, int arg2, PlayCallbackData eventInfo) throws RemoteException;

    /**
     * One-way; a null fft arrives as null.
     */
    void onFFTDataCapture(float[] fft, int samplingRate, int length) throws RemoteException;

    void onAudioBeat(boolean isBeat, float strength, int scene) throws RemoteException;

    /** Two-way: whether the client shows a player, so progress reports are worth sending. */
    boolean isActivityVisible() throws RemoteException;

    /**
     * One-way; the parcel holds only the interface token.
     */
    void serviceDestoryCallback() throws RemoteException;
}
