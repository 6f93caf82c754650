package tv.danmaku.cc.media.player.misc;

import java.io.IOException;

/**
 * Random-access source of media bytes.
 */
public interface IMediaDataSource {
    /** Reads up to size bytes at position into buffer[offset..]; returns the count (0 at the end), or -1 past the end. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
