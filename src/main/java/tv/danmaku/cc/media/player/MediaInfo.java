package tv.danmaku.cc.media.player;

/**
 * Media facts a player gives back from IMediaPlayer.getMediaInfo().
 */
public class MediaInfo {
}
