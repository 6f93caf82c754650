package tv.danmaku.cc.media.player.misc;

import java.io.IOException;

/**
 * Random-access source of media bytes.
 */
public interface IMediaDataSource {
    /** Reads up to size bytes at position into buffer[offset..]; returns the count, or -1 at or past the end. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
