package com.netease.cloudmusic.mini.player.meta;

import android.os.Parcel;

/**
 * A song's play URL; a paid song carries the part that may be played as a trial.
 */
public class SongUrlInfo extends UrlInfo {
    protected FreeTrialPrivilege freeTrialPrivilege;

    public FreeTrialPrivilege getFreeTrialPrivilege() {
        return freeTrialPrivilege;
    }

    @Override
    void writeTo(Parcel dest) {
        super.writeTo(dest);
        FreeTrialPrivilege.write(dest, freeTrialPrivilege);
    }

    @Override
    void readFrom(Parcel in) {
        super.readFrom(in);
        freeTrialPrivilege = FreeTrialPrivilege.read(in);
    }

    /**
     * The playable span of a trial, in ms from the song's start.
     */
    public static class FreeTrialPrivilege {
        private long start;
        private long end;

        public FreeTrialPrivilege(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        /** A 1 or 0 presence flag, then start and end. */
        static void write(Parcel dest, FreeTrialPrivilege trial) {
            dest.writeInt(trial != null ? 1 : 0);
            if (trial != null) {
                dest.writeLong(trial.start);
                dest.writeLong(trial.end);
            }
        }

        static FreeTrialPrivilege read(Parcel in) {
            return in.readInt() != 0 ? new FreeTrialPrivilege(in.readLong(), in.readLong()) : null;
        }
    }
}
