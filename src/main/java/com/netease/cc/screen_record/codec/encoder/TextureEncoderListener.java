package com.netease.cc.screen_record.codec.encoder;

/**
 * Gives the encoder the audio track's start, so video timestamps join the audio timeline.
 */
public interface TextureEncoderListener {
    /** Audio start in System.nanoTime() milliseconds, or 0 when there is no audio yet. */
    long getAudioStartTime();
}
