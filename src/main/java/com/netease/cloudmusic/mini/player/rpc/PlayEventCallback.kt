/*
 * Listeners added to RPCPlayManager, which calls them from dispatchPlayCommand; a new song fires
 * onSongSwitch, then onSongChange, with the same song.
 */
package com.netease.cloudmusic.mini.player.rpc

/**
 * The player's events as RPCPlayManager hands them on, on the main thread.
 */
interface PlayEventCallback {
    fun onPlayStateChange(playState: PlayState)
    fun onSongChange(rpcSong: RpcSong)
    fun onSongSwitch(rpcSong: RpcSong)
    fun onProgressChange(progress: Long)
    fun onBufferChange(songId: String, progress: Float)
    /**
     * errorCode comes from the message's second argument, the rest from its value array.
     */
    fun onPlayError(errorCode: Int, errorMessage: String, musicId: String, byUser: Boolean)
    fun onSeekComplete(pos: Int, songId: String)
    fun onNextSongChange(rpcSong: RpcSong)
    fun onPlayListChanged()
    fun onRateChanged(rate: Float)
    fun onModeChange(playMode: PlayMode)
    fun onPrepared(rpcSong: RpcSong)
}
