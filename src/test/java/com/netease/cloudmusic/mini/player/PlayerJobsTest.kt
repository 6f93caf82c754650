/*
 * Runs end-to-end tests of the mini player through PlayerHarness, which is started before each
 * test and stopped after it. Each test drives the player from the SDK, from the page's nm.audio
 * calls or from its binder. It then checks states, page events, recent plays, likes, uploaded
 * logs, parcel round trips and the caching data source against the shared local server. Songs come
 * from that server, and the 60000 ms media length comes from the harness.
 */
package com.netease.cloudmusic.mini.player

import android.content.Intent
import android.media.MediaPlayer
import android.os.Parcel
import android.os.Parcelable
import com.netease.cloudmusic.mini.player.aidl.PlayController
import com.netease.cloudmusic.mini.player.datasource.ComplexDataSource
import com.netease.cloudmusic.mini.player.datasource.ComplexDataSourceConfig
import com.netease.cloudmusic.mini.player.meta.MusicInfo
import com.netease.cloudmusic.mini.player.playermanager.PlayExtraInfo
import com.netease.cloudmusic.mini.player.rpc.PlayMode
import com.netease.cloudmusic.miniplayer.CallPayload
import com.netease.cloudmusic.miniplayer.PlayCallbackData
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst
import com.netease.cloudmusic.sdk.NMCommonCache.NMVirtualFileManager
import com.netease.cloudmusic.mini.player.manager.GlobalPlayConnectionInfoManager
import com.netease.cloudmusic.mini.player.service.PlayService
import com.netease.cloudmusic.minisdk.MiniPlayerSDK
import com.netease.cloudmusic.minisdk.login.auth.CloudMusicAuthLoginManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest {
    private val h = PlayerHarness()

    @Before
    fun setUp() = h.start()

    @After
    fun tearDown() = h.stop()

    @Test
    fun sdkSetPlayStatePlaysPausesAndRejectsOtherCodes() {
        h.setupIds("[1001,1003]", needPlay = false)
        // 100 plays and 200 pauses, as the recorded states show, while 300 is refused and reported
        // through the init callback's onError with code 5001.
        MiniPlayerSDK.setPlayState(100)
        h.idleUntil { h.states.lastOrNull() == PlayService.STATE_PLAYING }
        MiniPlayerSDK.setPlayState(200)
        h.idleUntil { h.states.last() == PlayService.STATE_PAUSED }
        MiniPlayerSDK.setPlayState(300)
        // onMusicInfo fired once, for the first id; play and pause did not repeat it.
        assertEquals(listOf("1001"), h.songs)
        assertEquals(5001, h.errors.single().errorCode)
    }

    @Test
    fun pageControlsPlaybackAndHearsItsEvents() {
        h.setupIds("[1001,1003,1004]")
        assertEquals("1001", h.event("onSongChanged")!!.getString("id"))
        assertEquals("Morning Tide", h.event("onCanPlay")!!.getString("name"))
        // Moves the main looper's clock 2.5 s ahead, and progress events must then report at least
        // 2000 ms.
        h.advance(2500)
        assertTrue(h.event("onTimeUpdate")!!.getLong("progress") >= 2000)
        h.call("seek", """{"progress":5000}""")
        assertEquals("1001", h.event("onSeeked")!!.getString("id"))
        // Makes a buffer update by reading the newest player's private listener field and calling
        // it with 40 percent.
        ReflectionHelpers.getField<MediaPlayer.OnBufferingUpdateListener>(h.players.last(), "mOnBufferingUpdateListener")
            .onBufferingUpdate(h.players.last(), 40)
        h.idle()
        assertEquals(40.0, h.event("onBufferUpdate")!!.getDouble("bufferPercent"), 0.0)
        h.call("nextTrack")
        h.idleUntil { h.playingId() == "1003" && h.state() == "playing" }
        h.call("previousTrack")
        h.idleUntil { h.playingId() == "1001" && h.state() == "playing" }
        h.call("pause")
        assertEquals("paused", h.event("onPlayStateChanged")!!.getString("state"))
        h.call("seek", """{"progress":33000}""")
        // A seek while paused takes effect at once: info reports 33000 ms.
        assertEquals(33000, h.call("info")!!.getLong("progress"))
        h.call("stop")
        assertEquals("stopped", h.state())
        h.call("play")
        assertEquals("playing", h.state())
        // previousTrack back to 1001 counts as a new song change, so 1001 appears twice.
        assertEquals(listOf("1001", "1003", "1001"), h.events.filter { it.method == "onSongChanged" }.map { it.params.getString("id") })
    }

    @Test
    fun playModesAndScenesChooseWhatPlays() {
        h.setupIds("[1001,1003,1004]")
        h.call("setPlayMode", """{"mode":"single"}""")
        // The result JSON carries the full nm.audio method name and code 200.
        assertEquals("nm.audio.setPlayMode 200", h.results.last().toJson().let { "${it["method"]} ${it["code"]}" })
        assertEquals("single", h.call("playMode")!!.getString("mode"))
        val prepared = h.count("onCanPlay")
        // Advancing past the 60000 ms length ends the song, and single mode prepares the same song
        // again.
        h.advance(61_000)
        h.idleUntil { h.count("onCanPlay") > prepared }
        assertEquals("1001", h.playingId())
        h.call("setPlayMode", """{"mode":"shuffle"}""")
        h.call("setPlayMode", """{"mode":"loop"}""")
        assertEquals("loop", h.call("playMode")!!.getString("mode"))
        // In loop mode, previousTrack from the first song wraps to the last one, 1004, and
        // finishing 1004 wraps forward to 1001.
        h.call("previousTrack")
        h.idleUntil { h.playingId() == "1004" && h.state() == "playing" }
        h.advance(61_000)
        h.idleUntil { h.playingId() == "1001" }
        h.call("setPlayMode", """{"mode":"random"}""")
        h.call("nextTrack")
        h.idleUntil { h.state() == "playing" }
        assertNotEquals("1001", h.playingId())
        // The let ignores setPlayScene's own result and reads the scene back with playScene.
        assertEquals("list", h.call("setPlayScene", """{"scene":"list"}""").let { h.call("playScene")!!.getString("scene") })
        h.call("setPlayScene", """{"scene":"none"}""")
        // Scene none clears the current song until info holds a single field.
        h.idleUntil { h.call("info")!!.length() == 1 }
        assertEquals("none", h.call("playScene")!!.getString("scene"))
    }

    @Test
    fun paidSongPlaysItsTrialOnly() {
        h.call("addSongsToPlayList", """{"ids":[1002,1001]}""")
        h.idleUntil { h.playingId() == "1002" && h.state() == "playing" }
        assertEquals(30000, h.event("onCanPlay")!!.getJSONObject("freeTrial").getInt("end"))
        assertEquals(false, h.call("freeTrial")!!.getBoolean("reachedSongLimit"))
        // Seeking to 100000, past the 30000 ms trial end, raises ERROR_TRIAL_END for 1002, and the
        // player then moves on to 1001.
        h.call("seek", """{"progress":100000}""")
        h.advance(10)
        val error = h.event("onError")!!
        assertEquals(PlayService.ERROR_TRIAL_END, error.getInt("code"))
        assertEquals("1002", error.getString("songId"))
        h.idleUntil { h.playingId() == "1001" && h.state() == "playing" }
        val trial = h.call("freeTrial")!!
        // After a trial ends, the trial info records the song that hit the limit, and resetPlayer
        // clears that.
        assertTrue(trial.getBoolean("reachedSongLimit"))
        assertEquals("1002", trial.getString("oneSongLimitId"))
        assertTrue(trial.getJSONObject("auditionSong").getBoolean("hasListenVIPSong"))
        h.call("resetPlayer")
        assertFalse(h.call("freeTrial")!!.getBoolean("reachedSongLimit"))
    }

    @Test
    fun failuresReachThePageAsErrors() {
        // The media URL of 1003 is marked broken, so its player gets no media info and the page
        // sees ERROR_MEDIA.
        h.broken += DataSource.toDataSource(h.base + "media/1003")
        h.call("setupIds", """{"ids":[1003,1001]}""")
        h.idleUntil { h.event("onError") != null }
        assertEquals(PlayService.ERROR_MEDIA, h.event("onError")!!.getInt("code"))
        assertEquals("stopped", h.state())
        h.call("nextTrack")
        h.idleUntil { h.playingId() == "1001" && h.state() == "playing" }
        // With the server gone, the next track fails with ERROR_NETWORK both as a page event
        // flagged byUser and through the init callback.
        h.loseServer()
        h.call("nextTrack")
        h.idleUntil { h.event("onError")!!.getInt("code") == PlayService.ERROR_NETWORK }
        assertTrue(h.event("onError")!!.getBoolean("byUser"))
        assertEquals(PlayService.ERROR_NETWORK, h.errors.last().errorCode)
    }

    @Test
    fun recentPlaysKeepProgressAndLikesFollowTheServer() {
        h.setupIds("[1001,1003]")
        // Pausing after 3 s stores at least 3000 ms of progress for 1001 in the recent list, which
        // is newest first.
        h.advance(3000)
        h.call("pause")
        h.call("nextTrack")
        h.idleUntil { h.playingId() == "1003" && h.state() == "playing" }
        val recent = h.call("getRecentPlay")!!.getJSONArray("recentPlays")
        assertEquals(listOf("1003", "1001"), List(recent.length()) { recent.getJSONObject(it).getString("songId") })
        assertTrue(recent.getJSONObject(1).getLong("progress") >= 3000)
        // 184000 differs from the player's 60000 ms media length, so the duration is not taken
        // from the player.
        assertEquals(184000, recent.getJSONObject(1).getLong("duration"))
        // Before sign-in a like does not stick: once background work settles, info still says not
        // liked.
        h.call("setLiked", """{"id":"1003","liked":true}""")
        h.settle()
        assertFalse(h.call("info")!!.getBoolean("liked"))
        // Feeds a login callback URL carrying a code, so the following like is made while signed
        // in.
        CloudMusicAuthLoginManager.parseCodeByUrl("wyclx://login?code=tester")
        h.settle()
        h.call("setLiked", """{"id":"1003","liked":true}""")
        h.settle()
        assertTrue(h.call("info")!!.getBoolean("liked"))
        // A new list reads the like back from the server's song details.
        h.setupIds("[1001]")
        h.setupIds("[1003]")
        assertTrue(h.call("info")!!.getBoolean("liked"))
    }

    @Test
    fun enterAndPlayLogsReachTheServer() {
        // Counts the logs already on the shared server, because earlier tests upload too.
        val before = h.server.uploadedLogs().size
        h.setupIds("[1001]")
        MiniPlayerSDK.logEnter(2)
        h.idleUntil { h.server.uploadedLogs().size >= before + 2 }
        // Each upload pairs an action name with a JSON body, and keying by action gives the enter
        // and startplay entries.
        val logs = h.server.uploadedLogs().drop(before).associate { it[0] to JSONObject(it[1]) }
        assertEquals("1001", logs.getValue("enter").getString("resourceid"))
        assertEquals("play", logs.getValue("enter").getString("playtype"))
        assertEquals(2, logs.getValue("enter").getInt("enterfrom"))
        assertEquals("test", logs.getValue("startplay").getString("refer"))
        assertEquals(32000, logs.getValue("startplay").getInt("bitrate"))
        // With the server gone, the enter log is not uploaded; settle waits for the attempt to end
        // before counting.
        h.loseServer()
        MiniPlayerSDK.logEnter(3)
        h.settle()
        assertEquals(before + 2, h.server.uploadedLogs().size)
    }

    @Test
    fun binderCallsAcrossAParcelAnswerAsLocalCalls() {
        h.setupIds("[1002,1001]")
        val local = h.service.get().onBind(null) as PlayController
        // Wrapping the local binder in Stub.Proxy sends each call through a Parcel, so the answers
        // must match the direct calls.
        val remote = PlayController.Stub.Proxy(local.asBinder())
        assertEquals(listOf(local.playMode, local.playingState, local.currentPlayIndex, local.isPlayingFullTrialMusic),
            listOf(remote.playMode, remote.playingState, remote.currentPlayIndex, remote.isPlayingFullTrialMusic))
        val song = remote.playingSimpleMusic
        assertEquals(listOf("1002", "Paper Lanterns", "Lan Qiu/Mo Yan Trio", 203000L), listOf(song.id, song.name, song.artists, song.duration))
        // call2 carries the new list in an Intent, and that list starts with 1003.
        remote.call2(PlayService.CMD_SET_PLAY_LIST, 0, 0, Intent().putExtra("music_ids", arrayListOf("1003", "1001")))
        h.idleUntil { h.playingId() == "1003" }
        remote.call(PlayService.CMD_SET_PLAY_MODE, PlayMode.RANDOM.code, 0, null)
        h.idle()
        assertEquals(PlayMode.RANDOM.code, local.playMode)
    }

    @Test
    fun parcelLayoutsKeepEveryField() {
        h.setupIds("[1002]")
        val music = GlobalPlayConnectionInfoManager.getInstance().musicInfo
        // Round-trips a mixed array in PlayCallbackData, checking that the nested music fields and
        // the other five values keep their order and types.
        val data = roundTrip(PlayCallbackData(arrayOf(music, 1, 2, PlayExtraInfo("r", "e"), true, false)), PlayCallbackData.CREATOR).data as Array<*>
        val copy = data[0] as MusicInfo
        assertEquals(music.toString(), copy.toString())
        assertEquals(listOf(music.currentBitRate, music.freeTrialPrivilege.end, music.outerData.su.url, music.coverUrl),
            listOf(copy.currentBitRate, copy.freeTrialPrivilege.end, copy.outerData.su.url, copy.coverUrl))
        assertEquals(listOf(1, 2, "r", true, false), listOf(data[1], data[2], (data[3] as PlayExtraInfo).refer, data[4], data[5]))
        assertEquals(5000, roundTrip(CallPayload(5000), CallPayload.CREATOR).value)
    }

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Writing left the position at the end, so it must be rewound before reading.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun dataSourceOpensTheUrlMergesTheTrialAndCachesBySdkConfig() {
        val config = OAuthConst.sdkConfig
        val music = MusicInfo("1002", "Paper Lanterns", 203000, 1)
        // Opening resolves the song to the server's media URL and fills in its trial end and bit
        // rate.
        val source = ComplexDataSource.newInstance(music, ComplexDataSourceConfig(320000, true))
        assertEquals(h.base + "media/1002", source.open())
        assertEquals(30000L to 32000, music.freeTrialPrivilege.end to music.currentBitRate)
        assertEquals(config.cacheMaxSize, source.nmVirtualFileManager.maxSize)
        // Once the cache is filled, a new source for the same song opens the cached file in the
        // SDK's cache directory.
        source.fillCache()
        assertEquals(File(config.cacheDirName, "1002").absolutePath,
            ComplexDataSource.newInstance(music, ComplexDataSourceConfig(320000, true)).open())
        // The limit is 250 bytes and three 100-byte files make 300, so the least recently modified
        // file, a at 1000, is evicted.
        val small = NMVirtualFileManager(config.cacheDirName + "/small", 250)
        for ((key, time) in listOf("a" to 1000L, "b" to 2000L, "c" to 0L)) {
            val temp = small.newTempFile(key)
            temp.writeBytes(ByteArray(100))
            small.commit(key, temp)
            if (time > 0) small.getCompleteFile(key)!!.setLastModified(time)
        }
        assertEquals(listOf(null, "b", "c"), listOf("a", "b", "c").map { small.getCompleteFile(it)?.name })
    }
}
