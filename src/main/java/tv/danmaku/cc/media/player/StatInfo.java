package tv.danmaku.cc.media.player;

/**
 * Statistics holder that IMediaPlayer.getStatInfo fills in.
 */
public class StatInfo {
}
