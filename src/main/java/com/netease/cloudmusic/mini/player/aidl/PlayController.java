/*
 * Lets one process query and drive a music player that runs in another process, over Android
 * Binder. A caller turns an IBinder into a PlayController with Stub.asInterface, which returns the
 * in-process object itself or a Proxy wrapping the remote binder. Each Proxy method writes the
 * interface token and its arguments into a Parcel in a fixed order and sends it under one
 * TRANSACTION_ code; for two-way calls it then reads an exception marker and the result from the
 * reply. On the owning side, Stub.onTransact switches on the same code, checks the token, reads
 * the arguments back in the same order, calls the concrete implementation and writes the reply.
 * When the remote side reports a code as unhandled, a fallback registered once per process through
 * setDefaultImpl can answer instead, and DefaultImpl supplies no-op bodies for that role.
 */
package com.netease.cloudmusic.mini.player.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.netease.cloudmusic.mini.player.meta.virtual.SimpleMusicInfo;
import com.netease.cloudmusic.miniplayer.CallPayload;

/**
 * Every method declares RemoteException because a Proxy may answer it across a process boundary. A
 * caller that got the Stub subclass itself from asInterface makes ordinary Java calls with no
 * parceling.
 */
public interface PlayController extends IInterface {
    /**
     * Receiving half of the interface: a concrete player subclasses Stub and implements the
     * abstract methods, and incoming parcels reach them through onTransact. The static helpers
     * asInterface, getDefaultImpl and setDefaultImpl are also used by callers that hold only a
     * remote binder.
     */
    public static abstract class Stub extends Binder implements PlayController {
        /**
         * The proxy writes this string first in every request, and enforceInterface checks it in
         * onTransact. The constructor attaches the local object under this key and asInterface
         * looks it up with it, so both ends and the lookup must use the identical string.
         */
        public static final String DESCRIPTOR = "com.netease.cloudmusic.mini.player.aidl.PlayController";
        /**
         * These codes must be identical in both processes. The proxy methods and onTransact both
         * use these constants, so a change here changes what goes over the wire on both sides.
         */
        public static final int TRANSACTION_addRPCCallback = 28;
        /**
         * The 28 codes cover 1 through 28 with each value used once. Codes 1 to 16 are the boolean
         * queries, 17 is the object query, 18 to 24 are the int queries and 25 to 28 are the
         * one-way calls. Code 1 equals IBinder.FIRST_CALL_TRANSACTION, so all of them stay in the
         * user call range, apart from system codes such as INTERFACE_TRANSACTION that onTransact
         * treats separately.
         */
        public static final int TRANSACTION_call = 25;
        public static final int TRANSACTION_call2 = 26;
        public static final int TRANSACTION_canAddMusicToNextPlay = 8;
        public static final int TRANSACTION_getAudioSessionId = 20;
        public static final int TRANSACTION_getCurrentPlayIndex = 18;
        public static final int TRANSACTION_getCurrentTime = 19;
        public static final int TRANSACTION_getPlayMode = 22;
        public static final int TRANSACTION_getPlayType = 21;
        public static final int TRANSACTION_getPlaybackState = 24;
        public static final int TRANSACTION_getPlayingSimpleMusic = 17;
        public static final int TRANSACTION_getPlayingState = 23;
        public static final int TRANSACTION_isDlnaPlaying = 3;
        public static final int TRANSACTION_isMusicCacheComplete = 4;
        public static final int TRANSACTION_isPlayerNotInit = 14;
        public static final int TRANSACTION_isPlayingFullTrialMusic = 12;
        public static final int TRANSACTION_isPlayingListenedFullTrialMusic = 13;
        public static final int TRANSACTION_isPlayingMusicInfo = 7;
        public static final int TRANSACTION_isPlayingPausedByUserOrStopped = 1;
        public static final int TRANSACTION_isPlayingProgram = 6;
        public static final int TRANSACTION_isPlayingProgramInfo = 9;
        public static final int TRANSACTION_isPlayingRadio = 5;
        public static final int TRANSACTION_isPlayingRadioInfo = 10;
        public static final int TRANSACTION_isPlayingSportRadio = 11;
        public static final int TRANSACTION_isRealPlaying = 2;
        public static final int TRANSACTION_isStopPlayAfterComplete = 15;
        public static final int TRANSACTION_isVehiclePlayerManager = 16;
        public static final int TRANSACTION_setCallback = 27;

        /**
         * Client half: wraps the binder of an object in another process and turns each interface
         * call into one transact on it. It holds no per-call state; each call takes its own
         * parcels from the pool and recycles them before it returns or rethrows.
         */
        public static class Proxy implements PlayController {
            /**
             * Fallback shared by every Proxy in the process and read through Stub.getDefaultImpl.
             * It stays null until Stub.setDefaultImpl stores a non-null implementation. While it
             * is null, a call the remote side reports as unhandled is not redirected, and the
             * proxy goes on to read the reply as usual.
             */
            public static PlayController sDefaultImpl;
            /**
             * Binder of the remote object. Every method sends its transaction here, and asBinder
             * hands this same binder back, so passing the proxy onward passes the same remote
             * object.
             */
            public IBinder mRemote;

            /**
             * asInterface builds a Proxy only when queryLocalInterface yields no PlayController
             * for the binder.
             */
            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends the string key and then the callback's binder, in that order. The receiver
             * rebuilds the callback with PlayControllCallback.Stub.asInterface. A null callback is
             * written as a null binder rather than rejected.
             */
            public void addRPCCallback(String key, PlayControllCallback playControllCallback) throws RemoteException {
                // Parcel.obtain takes a parcel from a shared pool, so each one must be recycled
                // exactly once and not touched afterwards. The normal path and the catch block
                // below each recycle it once.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    data.writeStrongBinder(playControllCallback != null ? playControllCallback.asBinder() : null);
                    // FLAG_ONEWAY: there is no reply parcel and the caller does not wait for the
                    // remote side. An exception raised by the implementation never reaches this
                    // caller. transact returns false when the remote side does not handle the
                    // code; only then, and only if a default implementation is registered, is the
                    // call repeated locally.
                    if (!this.mRemote.transact(TRANSACTION_addRPCCallback, data, null, FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addRPCCallback(key, playControllCallback);
                    }
                    // Any fallback call has already finished when this recycle runs. If the
                    // fallback throws, control goes to the catch block, which recycles and then
                    // rethrows.
                    data.recycle();
                } catch (Throwable t) {
                    data.recycle();
                    // The rethrow keeps the original exception, so a RemoteException from transact
                    // reaches the caller unchanged.
                    throw t;
                }
            }

            /**
             * Sends three ints and an optional CallPayload one-way. The layout is what, arg1,
             * arg2, then either 1 followed by the payload's own fields, or 0 alone when the
             * payload is null. For example, call(5, 0, 0, null) writes the token followed by the
             * ints 5, 0, 0 and 0.
             */
            public void call(int what, int arg1, int arg2, CallPayload callPayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(what);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    if (callPayload != null) {
                        data.writeInt(1);
                        // The receiving case calls CallPayload.CREATOR right after reading the 1
                        // flag, so CallPayload's writeToParcel and createFromParcel must agree
                        // field for field.
                        callPayload.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The fallback receives the original arguments rather than the parcel, so it
                    // sees the same payload, null or not, that the caller passed.
                    if (!this.mRemote.transact(TRANSACTION_call, data, null, FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().call(what, arg1, arg2, callPayload);
                    }
                    data.recycle();
                } catch (Throwable t) {
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Two-way boolean query with no arguments; the caller blocks until the remote
             * implementation returns. The answer travels as an int, so a reply int of 1 gives true
             * and 0 gives false.
             */
            public boolean canAddMusicToNextPlay() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Starting at true means any nonzero reply int yields true; only an int of 0
                    // clears it.
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The fallback runs only when transact reports the code as unhandled and a
                    // default is registered. It then replaces the remote answer entirely, and the
                    // reply parcel is never read.
                    if (!this.mRemote.transact(TRANSACTION_canAddMusicToNextPlay, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().canAddMusicToNextPlay();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    // readException throws here if the reply carries an exception instead of the
                    // no-exception marker that onTransact writes. It must run before the result is
                    // read, because the result int sits after that marker.
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Uses the same wire layout and one-way delivery as call, but the optional object is
             * an Intent, which the receiver rebuilds with Intent.CREATOR.
             */
            public void call2(int what, int arg1, int arg2, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(what);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    if (intent != null) {
                        // Same presence-flag layout as call: what, arg1, arg2, a 1 or 0 flag, then
                        // the Intent only if the flag is 1. onTransact reads it back in that order.
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_call2, data, null, FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().call2(what, arg1, arg2, intent);
                    }
                    data.recycle();
                } catch (Throwable t) {
                    data.recycle();
                    throw t;
                }
            }

            /**
             * The int queries test the transact result the other way round from the boolean ones.
             * They read the reply when the remote side handled the code or when no fallback
             * exists, and they ask the fallback only when both tests fail. By De Morgan's law,
             * each case ends up on the same branch as in the boolean queries.
             */
            public int getAudioSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The reply holds the no-exception marker followed by the one int the
                    // receiving case wrote, so readException and then readInt read them in the
                    // order they were written.
                    if (this.mRemote.transact(TRANSACTION_getAudioSessionId, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int value = reply.readInt();
                        reply.recycle();
                        data.recycle();
                        return value;
                    }
                    // Reached only when transact returned false and a default is registered. The
                    // reply is left unread, and both parcels are still recycled before the value
                    // is returned.
                    int audioSessionId = Stub.getDefaultImpl().getAudioSessionId();
                    reply.recycle();
                    data.recycle();
                    return audioSessionId;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * The implementation's int comes back unchanged, with no range check in the proxy, so
             * any value, negative ones included, reaches the caller.
             */
            public int getCurrentPlayIndex() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getCurrentPlayIndex, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int value = reply.readInt();
                        reply.recycle();
                        data.recycle();
                        return value;
                    }
                    int currentPlayIndex = Stub.getDefaultImpl().getCurrentPlayIndex();
                    reply.recycle();
                    data.recycle();
                    return currentPlayIndex;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Same int round trip as getCurrentPlayIndex. The units of the value come from the
             * implementation; the proxy does not convert them.
             */
            public int getCurrentTime() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getCurrentTime, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int value = reply.readInt();
                        reply.recycle();
                        data.recycle();
                        return value;
                    }
                    int currentTime = Stub.getDefaultImpl().getCurrentTime();
                    reply.recycle();
                    data.recycle();
                    return currentTime;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Same structure as the other int queries; whatever mode number the implementation
             * returns is copied across as is.
             */
            public int getPlayMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getPlayMode, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int value = reply.readInt();
                        reply.recycle();
                        data.recycle();
                        return value;
                    }
                    int playMode = Stub.getDefaultImpl().getPlayMode();
                    reply.recycle();
                    data.recycle();
                    return playMode;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Sends only the token, and the receiving case reads nothing further before calling
             * getPlayType. Adding an argument here therefore needs a matching read in onTransact
             * at the same position.
             */
            public int getPlayType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getPlayType, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int value = reply.readInt();
                        reply.recycle();
                        data.recycle();
                        return value;
                    }
                    int playType = Stub.getDefaultImpl().getPlayType();
                    reply.recycle();
                    data.recycle();
                    return playType;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * The reply carries exactly one int after the exception marker. An extra write on the
             * receiving side or an extra read here would shift what each side sees.
             */
            public int getPlaybackState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getPlaybackState, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int value = reply.readInt();
                        reply.recycle();
                        data.recycle();
                        return value;
                    }
                    int playbackState = Stub.getDefaultImpl().getPlaybackState();
                    reply.recycle();
                    data.recycle();
                    return playbackState;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * The only query whose result is an object. The reply holds the exception marker, a
             * presence int and, when that int is nonzero, the fields of a SimpleMusicInfo. A null
             * result from the implementation travels as 0 and comes back as null.
             */
            public SimpleMusicInfo getPlayingSimpleMusic() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getPlayingSimpleMusic, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // SimpleMusicInfo.CREATOR must read exactly what
                        // SimpleMusicInfo.writeToParcel wrote on the other side, or the reply is
                        // misread.
                        SimpleMusicInfo music = reply.readInt() != 0 ? SimpleMusicInfo.CREATOR.createFromParcel(reply) : null;
                        reply.recycle();
                        data.recycle();
                        return music;
                    }
                    SimpleMusicInfo playingSimpleMusic = Stub.getDefaultImpl().getPlayingSimpleMusic();
                    reply.recycle();
                    data.recycle();
                    return playingSimpleMusic;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Distinct from getPlaybackState on the wire: this uses code 23 and getPlaybackState
             * uses 24, so swapping the constants would route each call to the other method.
             */
            public int getPlayingState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getPlayingState, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int value = reply.readInt();
                        reply.recycle();
                        data.recycle();
                        return value;
                    }
                    int playingState = Stub.getDefaultImpl().getPlayingState();
                    reply.recycle();
                    data.recycle();
                    return playingState;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Answered locally from the constant, with no transaction. The remote side returns the
             * same string for INTERFACE_TRANSACTION in onTransact.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Boolean query with the same request and reply layout as canAddMusicToNextPlay; only
             * the transaction code, 3, differs.
             */
            public boolean isDlnaPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isDlnaPlaying, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isDlnaPlaying();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Takes a long id, and all 64 bits travel in the request, so ids beyond the int range
             * arrive intact.
             */
            public boolean isMusicCacheComplete(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The id is written right after the token; onTransact reads it back with readLong
                    // before calling the implementation.
                    data.writeLong(id);
                    if (!this.mRemote.transact(TRANSACTION_isMusicCacheComplete, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback receives the id argument directly rather than reading it
                        // back from the parcel.
                        result = Stub.getDefaultImpl().isMusicCacheComplete(id);
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * The proxy applies no inversion: a remote true arrives as 1 and is returned as true,
             * whatever the name suggests.
             */
            public boolean isPlayerNotInit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isPlayerNotInit, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isPlayerNotInit();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Code 12. It and isPlayingListenedFullTrialMusic, code 13, are separate round trips,
             * and the proxy never combines their answers.
             */
            public boolean isPlayingFullTrialMusic() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isPlayingFullTrialMusic, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isPlayingFullTrialMusic();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Code 13; same token-only request and single-int reply as the other boolean queries
             * without arguments.
             */
            public boolean isPlayingListenedFullTrialMusic() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isPlayingListenedFullTrialMusic, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isPlayingListenedFullTrialMusic();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Unlike isPlayingRadio and isPlayingProgram, this takes no id, so the request is the
             * token alone.
             */
            public boolean isPlayingMusicInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isPlayingMusicInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isPlayingMusicInfo();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Holds code 1, the lowest call code. The request is the token alone, and the reply is
             * one int after the exception marker.
             */
            public boolean isPlayingPausedByUserOrStopped() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isPlayingPausedByUserOrStopped, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isPlayingPausedByUserOrStopped();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * The id is written before transact and is also handed unchanged to the fallback. A
             * reply int of 0 gives false, and any other value gives true.
             */
            public boolean isPlayingProgram(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(id);
                    if (!this.mRemote.transact(TRANSACTION_isPlayingProgram, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isPlayingProgram(id);
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Argument-less counterpart of isPlayingProgram under its own code, 9; the two are not
             * interchangeable on the wire.
             */
            public boolean isPlayingProgramInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isPlayingProgramInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isPlayingProgramInfo();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Differs from isPlayingProgram only in its code, 5, so the receiver passes the same
             * kind of long to a different method.
             */
            public boolean isPlayingRadio(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(id);
                    if (!this.mRemote.transact(TRANSACTION_isPlayingRadio, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isPlayingRadio(id);
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Argument-less query under code 10, using the same int-to-boolean conversion as the
             * other queries.
             */
            public boolean isPlayingRadioInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isPlayingRadioInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isPlayingRadioInfo();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Code 11. With no fallback registered and the code reported as unhandled, the reply
             * is still read as in the handled case.
             */
            public boolean isPlayingSportRadio() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isPlayingSportRadio, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isPlayingSportRadio();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Code 2. It is a separate query from isPlayingPausedByUserOrStopped, and the proxy
             * does not derive one answer from the other.
             */
            public boolean isRealPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isRealPlaying, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isRealPlaying();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Code 15; token-only request, with a boolean answer carried as one int.
             */
            public boolean isStopPlayAfterComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isStopPlayAfterComplete, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isStopPlayAfterComplete();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * Code 16, the last of the boolean queries; the layout is the same as the others.
             */
            public boolean isVehiclePlayerManager() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isVehiclePlayerManager, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isVehiclePlayerManager();
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * One-way call that sends only the callback's binder, or a null binder when the
             * argument is null. Unlike addRPCCallback there is no key. The receiver rebuilds a
             * PlayControllCallback from the binder before calling setCallback.
             */
            public void setCallback(PlayControllCallback playControllCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(playControllCallback != null ? playControllCallback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setCallback, data, null, FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setCallback(playControllCallback);
                    }
                    data.recycle();
                } catch (Throwable t) {
                    data.recycle();
                    throw t;
                }
            }
        }

        /**
         * attachInterface records this object under DESCRIPTOR. That is what lets
         * queryLocalInterface in asInterface return it directly to a caller in the same process
         * instead of wrapping it in a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. When queryLocalInterface finds a PlayController, the caller
         * gets that object itself and its calls skip parceling. Otherwise, including when the
         * local interface is of some other type, a new Proxy wraps the binder, so each call with a
         * remote binder creates a fresh Proxy.
         */
        public static PlayController asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof PlayController)) ? new Proxy(iBinder) : (PlayController) localInterface;
        }

        /**
         * Returns the fallback shared by all proxies, or null until setDefaultImpl has stored one.
         */
        public static PlayController getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The Stub is itself the Binder, so writing a local implementation into a parcel sends
         * this object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the process that owns the implementation, once for each incoming request. Each
         * case checks the token, reads the arguments in the order the matching Proxy method wrote
         * them and calls the abstract method. Two-way codes then write the no-exception marker and
         * the result. Returning true tells the caller's transact that the code was handled.
         */
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Declared before the switch for the call2 case only. It stays null unless the
            // presence flag says an Intent follows.
            Intent intent = null;
            // The interface transaction is answered with the descriptor
            if (code != INTERFACE_TRANSACTION) {
                boolean result;
                switch (code) {
                    case TRANSACTION_isPlayingPausedByUserOrStopped:
                        // enforceInterface reads the token the proxy wrote first and throws
                        // SecurityException when it is not DESCRIPTOR. The implementation
                        // therefore never runs for a request built for another interface.
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isPlayingPausedByUserOrStopped();
                        // The marker goes before the result because the proxy calls readException
                        // before readInt; the boolean is written as 1 or 0.
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isRealPlaying:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isRealPlaying();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isDlnaPlaying:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isDlnaPlaying();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isMusicCacheComplete:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isMusicCacheComplete(parcel.readLong());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isPlayingRadio:
                        parcel.enforceInterface(DESCRIPTOR);
                        // isMusicCacheComplete, isPlayingRadio and isPlayingProgram all read one
                        // long here; only the code decides which method receives it.
                        result = isPlayingRadio(parcel.readLong());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isPlayingProgram:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isPlayingProgram(parcel.readLong());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isPlayingMusicInfo:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isPlayingMusicInfo();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_canAddMusicToNextPlay:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = canAddMusicToNextPlay();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isPlayingProgramInfo:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isPlayingProgramInfo();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isPlayingRadioInfo:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isPlayingRadioInfo();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isPlayingSportRadio:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isPlayingSportRadio();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isPlayingFullTrialMusic:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isPlayingFullTrialMusic();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isPlayingListenedFullTrialMusic:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isPlayingListenedFullTrialMusic();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isPlayerNotInit:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isPlayerNotInit();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isStopPlayAfterComplete:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isStopPlayAfterComplete();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_isVehiclePlayerManager:
                        parcel.enforceInterface(DESCRIPTOR);
                        result = isVehiclePlayerManager();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_getPlayingSimpleMusic:
                        parcel.enforceInterface(DESCRIPTOR);
                        // The result is computed before writeNoException. If the implementation
                        // throws, neither the marker nor a partial result has been written to the
                        // reply yet.
                        SimpleMusicInfo playingSimpleMusic = getPlayingSimpleMusic();
                        reply.writeNoException();
                        // The 1 or 0 written here is the presence int the proxy tests before it
                        // calls SimpleMusicInfo.CREATOR.
                        if (playingSimpleMusic != null) {
                            reply.writeInt(1);
                            // Marks the object as a return value rather than an argument.
                            playingSimpleMusic.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getCurrentPlayIndex:
                        parcel.enforceInterface(DESCRIPTOR);
                        int currentPlayIndex = getCurrentPlayIndex();
                        reply.writeNoException();
                        // Int results are written as is, in the position where the proxy's readInt
                        // expects them.
                        reply.writeInt(currentPlayIndex);
                        return true;
                    case TRANSACTION_getCurrentTime:
                        parcel.enforceInterface(DESCRIPTOR);
                        int currentTime = getCurrentTime();
                        reply.writeNoException();
                        reply.writeInt(currentTime);
                        return true;
                    case TRANSACTION_getAudioSessionId:
                        parcel.enforceInterface(DESCRIPTOR);
                        int audioSessionId = getAudioSessionId();
                        reply.writeNoException();
                        reply.writeInt(audioSessionId);
                        return true;
                    case TRANSACTION_getPlayType:
                        parcel.enforceInterface(DESCRIPTOR);
                        int playType = getPlayType();
                        reply.writeNoException();
                        reply.writeInt(playType);
                        return true;
                    case TRANSACTION_getPlayMode:
                        parcel.enforceInterface(DESCRIPTOR);
                        int playMode = getPlayMode();
                        reply.writeNoException();
                        reply.writeInt(playMode);
                        return true;
                    case TRANSACTION_getPlayingState:
                        parcel.enforceInterface(DESCRIPTOR);
                        int playingState = getPlayingState();
                        reply.writeNoException();
                        reply.writeInt(playingState);
                        return true;
                    case TRANSACTION_getPlaybackState:
                        parcel.enforceInterface(DESCRIPTOR);
                        int playbackState = getPlaybackState();
                        reply.writeNoException();
                        reply.writeInt(playbackState);
                        return true;
                    case TRANSACTION_call:
                        parcel.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the four readInt calls take
                        // what, arg1, arg2 and the presence flag in the order the proxy wrote
                        // them. When the flag is 0, the implementation receives null.
                        call(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0 ? CallPayload.CREATOR.createFromParcel(parcel) : null);
                        // The one-way codes 25 to 28 write no reply, because the caller passed no
                        // reply parcel and does not wait for one.
                        return true;
                    case TRANSACTION_call2:
                        parcel.enforceInterface(DESCRIPTOR);
                        // Reads into locals in the same order the call case reads inline; the
                        // Intent comes last and only when its flag is nonzero.
                        int what = parcel.readInt();
                        int arg1 = parcel.readInt();
                        int arg2 = parcel.readInt();
                        if (parcel.readInt() != 0) {
                            intent = Intent.CREATOR.createFromParcel(parcel);
                        }
                        call2(what, arg1, arg2, intent);
                        return true;
                    case TRANSACTION_setCallback:
                        parcel.enforceInterface(DESCRIPTOR);
                        // The binder is converted back into a PlayControllCallback before
                        // setCallback sees it, so implementations receive the interface rather
                        // than a raw IBinder.
                        setCallback(PlayControllCallback.Stub.asInterface(parcel.readStrongBinder()));
                        return true;
                    case TRANSACTION_addRPCCallback:
                        parcel.enforceInterface(DESCRIPTOR);
                        // readString has to come before readStrongBinder because the proxy's
                        // addRPCCallback wrote the key first.
                        addRPCCallback(parcel.readString(), PlayControllCallback.Stub.asInterface(parcel.readStrongBinder()));
                        return true;
                    default:
                        // Codes not listed here go to Binder.onTransact, which handles the system
                        // codes it knows and otherwise returns false. That false is what sends a
                        // proxy to the default implementation.
                        return super.onTransact(code, parcel, reply, flags);
                }
            }
            // This branch reads nothing from the request and writes only the descriptor string.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Stores the fallback once for the whole process. Any call after a successful store throws
         * IllegalStateException, even one with a null argument. A null argument before any store
         * returns false and changes nothing. For example, setDefaultImpl(a) returns true, and a
         * later setDefaultImpl(b) throws.
         */
        public static boolean setDefaultImpl(PlayController playController) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (playController == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = playController;
                return true;
            }
        }
    }

    /**
     * Stateless implementation whose methods do nothing and return false, 0 or null. If it is
     * registered through setDefaultImpl, calls the remote side reports as unhandled get these
     * neutral values instead of a value read from the reply.
     */
    class DefaultImpl implements PlayController {
        /**
         * The key and callback are discarded and nothing is stored, so no callback is ever invoked
         * through this object.
         */
        public void addRPCCallback(String key, PlayControllCallback playControllCallback) throws RemoteException {
        }

        /**
         * All four arguments are ignored, including a non-null payload.
         */
        public void call(int what, int arg1, int arg2, CallPayload callPayload) throws RemoteException {
        }

        /**
         * false here matches what a remote reply int of 0 would give.
         */
        public boolean canAddMusicToNextPlay() throws RemoteException {
            return false;
        }

        public void call2(int what, int arg1, int arg2, Intent intent) throws RemoteException {
        }

        /**
         * Every int query here answers 0, the same value a reply int of 0 would give.
         */
        public int getAudioSessionId() throws RemoteException {
            return 0;
        }

        public int getCurrentPlayIndex() throws RemoteException {
            return 0;
        }

        public int getCurrentTime() throws RemoteException {
            return 0;
        }

        public int getPlayMode() throws RemoteException {
            return 0;
        }

        public int getPlayType() throws RemoteException {
            return 0;
        }

        public int getPlaybackState() throws RemoteException {
            return 0;
        }

        /**
         * null matches the case where the remote side writes presence int 0.
         */
        public SimpleMusicInfo getPlayingSimpleMusic() throws RemoteException {
            return null;
        }

        public int getPlayingState() throws RemoteException {
            return 0;
        }

        /**
         * No binder stands behind this object, so asBinder has nothing to return; the object is
         * only for local use.
         */
        public IBinder asBinder() {
            return null;
        }

        public boolean isDlnaPlaying() throws RemoteException {
            return false;
        }

        /**
         * The id is not consulted, so every id gives false.
         */
        public boolean isMusicCacheComplete(long id) throws RemoteException {
            return false;
        }

        public boolean isPlayerNotInit() throws RemoteException {
            return false;
        }

        public boolean isPlayingFullTrialMusic() throws RemoteException {
            return false;
        }

        public boolean isPlayingListenedFullTrialMusic() throws RemoteException {
            return false;
        }

        public boolean isPlayingMusicInfo() throws RemoteException {
            return false;
        }

        public boolean isPlayingPausedByUserOrStopped() throws RemoteException {
            return false;
        }

        /**
         * The id is ignored, as in isMusicCacheComplete.
         */
        public boolean isPlayingProgram(long id) throws RemoteException {
            return false;
        }

        public boolean isPlayingProgramInfo() throws RemoteException {
            return false;
        }

        /**
         * Same as isPlayingProgram: the id is ignored and false is returned.
         */
        public boolean isPlayingRadio(long id) throws RemoteException {
            return false;
        }

        public boolean isPlayingRadioInfo() throws RemoteException {
            return false;
        }

        public boolean isPlayingSportRadio() throws RemoteException {
            return false;
        }

        public boolean isRealPlaying() throws RemoteException {
            return false;
        }

        public boolean isStopPlayAfterComplete() throws RemoteException {
            return false;
        }

        public boolean isVehiclePlayerManager() throws RemoteException {
            return false;
        }

        /**
         * The callback is dropped without being stored.
         */
        public void setCallback(PlayControllCallback playControllCallback) throws RemoteException {
        }
    }

    /**
     * Registers a callback under a string key; the key travels first, then the callback's binder.
     * The call is one-way, under code 28.
     */
    void addRPCCallback(String key, PlayControllCallback playControllCallback) throws RemoteException;

    /**
     * what, arg1 and arg2 pass through as raw ints with no checking, and callPayload may be null.
     */
    void call(int what, int arg1, int arg2, CallPayload callPayload) throws RemoteException;

    /**
     * Works like call, but carries an optional Intent under code 26.
     */
    void call2(int what, int arg1, int arg2, Intent intent) throws RemoteException;

    /**
     * Blocking boolean query under code 8.
     */
    boolean canAddMusicToNextPlay() throws RemoteException;

    /**
     * Returns the implementation's int unchanged; DefaultImpl answers 0.
     */
    int getAudioSessionId() throws RemoteException;

    int getCurrentPlayIndex() throws RemoteException;

    int getCurrentTime() throws RemoteException;

    int getPlayMode() throws RemoteException;

    int getPlayType() throws RemoteException;

    int getPlaybackState() throws RemoteException;

    /**
     * May return null, and the null travels as presence int 0.
     */
    SimpleMusicInfo getPlayingSimpleMusic() throws RemoteException;

    int getPlayingState() throws RemoteException;

    boolean isDlnaPlaying() throws RemoteException;

    /**
     * Each id is a separate blocking round trip under code 4.
     */
    boolean isMusicCacheComplete(long id) throws RemoteException;

    boolean isPlayerNotInit() throws RemoteException;

    boolean isPlayingFullTrialMusic() throws RemoteException;

    boolean isPlayingListenedFullTrialMusic() throws RemoteException;

    boolean isPlayingMusicInfo() throws RemoteException;

    /**
     * Blocking boolean query under code 1.
     */
    boolean isPlayingPausedByUserOrStopped() throws RemoteException;

    /**
     * The long id travels the same way as in isMusicCacheComplete; onTransact reads it with readLong.
     */
    boolean isPlayingProgram(long id) throws RemoteException;

    boolean isPlayingProgramInfo() throws RemoteException;

    /**
     * The long id is written after the token and read back by onTransact.
     */
    boolean isPlayingRadio(long id) throws RemoteException;

    boolean isPlayingRadioInfo() throws RemoteException;

    boolean isPlayingSportRadio() throws RemoteException;

    boolean isRealPlaying() throws RemoteException;

    boolean isStopPlayAfterComplete() throws RemoteException;

    boolean isVehiclePlayerManager() throws RemoteException;

    /**
     * One-way call under code 27; it takes the callback without a key, unlike addRPCCallback.
     */
    void setCallback(PlayControllCallback playControllCallback) throws RemoteException;
}
