/*
 * Exercises the SDK's init, sign-in and token handling under Robolectric against a local
 * StubMusicServer. setUp starts the server before each test and tearDown stops it after. Both base
 * URL system properties point at that server, so API calls and web-resource downloads all reach
 * it. Asynchronous outcomes arrive through Recorder, whose await keeps draining the main looper
 * until one of its callbacks releases the latch. Helpers build an SDKConfig and a DeviceInfo, sign
 * in by passing a redirect URL with a code to parseCodeByUrl, and send raw GETs through the SDK's
 * own OkHttp client.
 */
package com.netease.cloudmusic.minisdk

import android.app.Application
import android.os.Build
import android.os.Looper
import com.netease.cloudmusic.core.webcache.res.WebResAgent
import com.netease.cloudmusic.minisdk.login.LoginManager
import com.netease.cloudmusic.minisdk.login.TokenManager
import com.netease.cloudmusic.minisdk.login.auth.CloudMusicAuthLoginManager
import com.netease.cloudmusic.minisdkbase.bean.MiniPlayerSDKException
import com.netease.cloudmusic.minisdkbase.config.DeviceInfo
import com.netease.cloudmusic.minisdkbase.config.SDKConfig
import com.netease.cloudmusic.minisdkbase.init.SDKInitCallback
import com.netease.cloudmusic.minisdkbase.mmkv.MultiProcessSp
import com.netease.cloudmusic.minisdkbase.network.config.CMDomainConfig
import com.netease.cloudmusic.minisdkbase.network.config.CMNetworkConfig
import com.netease.cloudmusic.minisdkbase.network.exception.CMNetworkIOException
import com.netease.cloudmusic.minisdkbase.network.retrofit.ERROR
import com.netease.cloudmusic.minisdkbase.oauth.OAuthConst
import com.netease.cloudmusic.minisdkbase.user.ProfileHelper
import com.netease.cloudmusic.minisdkbase.user.Session
import com.netease.cloudmusic.minisdkbase.utils.LoginUtils
import com.netease.cloudmusic.stub.StubMusicServer
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MiniPlayerSDKTest {

    private lateinit var server: StubMusicServer
    /**
     * get() joins paths such as "api/song/detail" straight onto this value, so the URL that
     * start() returns is expected to end in a slash.
     */
    private lateinit var base: String
    private lateinit var app: Application
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh Recorder whose
     * latch has not been counted down yet.
     */
    private val callback = Recorder()

    /**
     * Keeps one SDK init outcome, either success or the reported ERROR. Whichever callback fires
     * first releases the latch; a later call only overwrites the fields, because counting down a
     * latch that is already at zero has no effect.
     */
    class Recorder : SDKInitCallback {
        private val done = CountDownLatch(1)
        var success = false
        var error: ERROR? = null

        override fun onSuccess() {
            success = true
            done.countDown()
        }

        override fun onError(error: ERROR) {
            this.error = error
            done.countDown()
        }

        // Idles the main looper too: the SDK's coroutines start, and may end, there.
        fun await(): Recorder {
            // The wait lasts up to ten seconds in all. Each pass idles the main looper once, then
            // waits at most 20 ms for the latch, so work posted back to the main thread between
            // waits still runs. A timeout ends the loop, and the assertion below then fails
            // instead of the test hanging.
            val end = System.currentTimeMillis() + 10_000
            do shadowOf(Looper.getMainLooper()).idle()
            while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end)
            // Zero only means that some callback fired; callers then read success or error from
            // the returned Recorder to see which one.
            assertEquals(0, done.count)
            return this
        }
    }

    @Before
    fun setUp() {
        server = StubMusicServer()
        base = server.start()
        // The API base and the web-resource base share the server, so the web-resource preload in
        // the first test also downloads from it.
        System.setProperty(CMDomainConfig.KEY_BASE_URL, base)
        System.setProperty(CMDomainConfig.KEY_WEB_RES_URL, base)
        app = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Only appId and the storage vary between tests. localPersistentStorage is called only when a
     * storage is given; otherwise the builder keeps its own default.
     */
    private fun config(appId: String = "app", storage: MultiProcessSp? = null): SDKConfig =
        SDKConfig.Builder().appId(appId).appSecret("secret").rsaPriKey("key").clientType("game")
            .sdkInitCallback(callback).apply { storage?.let { localPersistentStorage(it) } }.build()

    private fun device(id: String) = DeviceInfo.Builder().deviceId(id).os("android").osVer("15").build()

    /**
     * Going through the SDK's client rather than a new one sends the request through whatever that
     * client was configured with; the last test relies on this to obtain and renew a token. A body
     * that is not a JSON object makes JSONObject throw.
     */
    private fun get(path: String): JSONObject = CMNetworkConfig.getOkHttpClient()
        .newCall(Request.Builder().url(base + path).build()).execute().use { JSONObject(it.body!!.string()) }

    /**
     * parseCodeByUrl returns a Job for a URL that carries a code, and null for one that does not,
     * as a later test checks. Joining the job inside runBlocking waits for the whole sign-in, so
     * session and profile can be asserted right after.
     */
    private fun loginByCode(code: String) = runBlocking {
        CloudMusicAuthLoginManager.parseCodeByUrl("wyclx://login?code=$code")!!.join()
    }

    @Test
    fun initSetsUpSdkAndKeepsWebResources() {
        val config = config()
        MiniPlayerSDK.init(app, config)

        // These are checked as soon as init returns, with no await, so this part of setup finishes
        // on the calling thread.
        assertTrue(MiniPlayerSDK.isInitDone())
        assertTrue(MiniPlayerSDK.isMainProcess())
        assertEquals("app", MiniPlayerSDK.appId)
        // The cache directory is the app's external cache directory followed by "/miniPlayer".
        assertEquals(app.externalCacheDir!!.absolutePath + "/miniPlayer", config.cacheDirName)
        // A second preload queues behind the first one's downloads.
        WebResAgent.preload().forEach { it.get(10, TimeUnit.SECONDS) }
        // Several CDN URLs may share one resource id, so the ids are made distinct. Because lists
        // are compared, getAllResId must list each id once and in the map's value order.
        val ids = CdnUrlMapping.getCdnUrlMap().values.distinct()
        assertEquals(ids, WebResAgent.getAllResId())
        val info = WebResAgent.getResInfoById(ids[0])!!
        assertEquals(ids[0], info.resID)
        // Each kept resource lives at filesDir/sailfish/unisdk/<id>.
        assertEquals(File(app.filesDir, "sailfish/unisdk/" + ids[0]).path, info.path)
        assertTrue(File(info.path).readText().contains(ids[0]))
        // serve answers a URL that is in the map and returns null for an unmapped URL under the
        // same base.
        assertTrue(WebResAgent.serve(CdnUrlMapping.BASE_URL + "64d1ad0e3b20a33655e3244e") != null)
        assertNull(WebResAgent.serve(CdnUrlMapping.BASE_URL + "other"))
        assertNull(WebResAgent.getResInfoById("missing"))
    }

    @Test
    fun blankCredentialsReport1002AndStop() {
        // An appId made of a single space counts as blank. The error arrives synchronously, since
        // no await is used here.
        MiniPlayerSDK.init(app, config(appId = " "))

        val error = callback.error!!
        assertEquals(1002, error.errorCode)
        assertTrue(error.error is MiniPlayerSDKException)
        // The absence of a sailfish directory shows that init stopped before any web-resource
        // setup.
        assertFalse(File(app.filesDir, "sailfish").exists())
    }

    @Test
    fun oldAndroidIsRefusedWithoutSetup() {
        val sdk = Build.VERSION.SDK_INT
        // LOLLIPOP_MR1 is API 22, below the level that setup accepts here. The finally block puts
        // the real value back so later tests in this JVM see it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            MiniPlayerSDK.setup(app, config())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals(1000, callback.error!!.errorCode)
        assertEquals(OAuthConst.ERROR_MSG_UN_SUPPORT_DEVICE, callback.error!!.message)
        assertFalse(File(app.filesDir, "sailfish").exists())
    }

    @Test
    fun processTypeFollowsProcessName() {
        // The process type comes from the suffix after the package name: no suffix is MAIN,
        // ":play" is PLAY and ":push" is OTHER.
        val types = listOf("", ":play", ":push").map {
            ShadowApplication.setProcessName(app.packageName + it)
            ProgressHelper.getProcessType(app)
        }
        assertEquals(listOf(ProcessConst.MAIN, ProcessConst.PLAY, ProcessConst.OTHER), types)

        // In the player's process init skips the web resources.
        ShadowApplication.setProcessName(app.packageName + ":play")
        try {
            // In the play process init completes (isInitDone is true), yet it creates no sailfish
            // directory.
            MiniPlayerSDK.init(app, config())
            assertTrue(MiniPlayerSDK.isPlayProcess() && MiniPlayerSDK.isInitDone())
            assertFalse(File(app.filesDir, "sailfish").exists())
        } finally {
            // Restores the main process name and runs init again there, so the state that init
            // derived from the play process does not carry into later tests.
            ShadowApplication.setProcessName(app.packageName)
            MiniPlayerSDK.init(app, config())
        }
    }

    @Test
    fun initConfigInfoStoresDeviceAndSignsIn() {
        val kept = HashMap<String, String>()
        // An in-memory MultiProcessSp, so the test can see exactly what the SDK persists through
        // the configured storage.
        val storage = object : MultiProcessSp {
            override fun getString(key: String) = kept[key]
            override fun putString(key: String, value: String) {
                kept[key] = value
            }
        }
        MiniPlayerSDK.init(app, config(storage = storage))
        MiniPlayerSDK.initConfigInfo(device("dev-1"))

        assertTrue(callback.await().success)
        assertEquals("dev-1", OAuthConst.getDeviceInfo()!!.deviceId)
        // Device info is persisted as JSON under SP_KEY_DEVICE_INFO, with the id in the "deviceId"
        // field.
        assertEquals("dev-1", JSONObject(kept[OAuthConst.SP_KEY_DEVICE_INFO]!!).getString("deviceId"))
        // Anonymous sign-in yields an access token but no logged-in user.
        assertTrue(!Session.getAccessToken().isNullOrEmpty())
        assertFalse(LoginUtils.isUserLogin())
    }

    @Test
    fun failedSignInReports2000() {
        MiniPlayerSDK.init(app, config())
        // An empty device id makes the server answer 400 "anonymous: parameter missing". The
        // callback receives errorCode 2000 with the HTTP status in code, and no token is stored.
        MiniPlayerSDK.initConfigInfo(device(""))

        val refused = callback.await().error!!
        assertEquals(2000, refused.errorCode)
        assertEquals(400, refused.code)
        assertEquals("anonymous: parameter missing", refused.message)
        assertNull(Session.getAccessToken())

        // No answer at all: the failure is a CMNetworkIOException, not a crash.
        val gone = StubMusicServer()
        // Starting a server and then stopping it leaves a base URL on which nothing listens.
        // anonymousLoginJob reports the failure in the pair it returns instead of throwing.
        System.setProperty(CMDomainConfig.KEY_BASE_URL, gone.start())
        gone.stop()
        val (ok, error) = runBlocking { LoginManager.anonymousLoginJob() }
        assertFalse(ok)
        assertTrue(error!!.error is CMNetworkIOException)

        // Work that throws reaches the callback through InitExceptionHandler.
        System.clearProperty(CMDomainConfig.KEY_BASE_URL)
        // A new Recorder goes into a new config, because the earlier Recorder's latch has already
        // been released. With the base URL cleared, the test expects an IllegalStateException,
        // which is still reported as 2000.
        val thrown = Recorder()
        MiniPlayerSDK.init(app, SDKConfig.Builder().appId("a").appSecret("s").rsaPriKey("k").clientType("c")
            .sdkInitCallback(thrown).build())
        MiniPlayerSDK.initConfigInfo(device("dev-1"))
        assertEquals(2000, thrown.await().error!!.errorCode)
        assertTrue(thrown.error!!.error is IllegalStateException)
    }

    @Test
    fun signInByCodeLogsUserInAndFetchesProfile() {
        MiniPlayerSDK.init(app, config())
        // Before any sign-in, refreshing user data leaves the profile null.
        runBlocking { ProfileHelper.refreshUserData() }
        assertNull(ProfileHelper.profile)

        // A redirect without a code yields no job, and nobody is logged in afterwards.
        assertNull(CloudMusicAuthLoginManager.parseCodeByUrl("wyclx://login?state=1"))
        assertFalse(LoginUtils.isUserLogin())
        loginByCode("abc123")

        assertTrue(LoginUtils.isUserLogin())
        val userId = Session.getUserId()!!
        val profile = ProfileHelper.profile!!
        assertEquals(userId, profile.userId)
        assertEquals("user$userId", profile.nickname)
    }

    @Test
    fun loggedInUserTokenIsRefreshedAndDroppedWhenRejected() {
        MiniPlayerSDK.init(app, config())
        loginByCode("abc123")
        val userToken = Session.getAccessToken()

        // With a user logged in, initConfigInfo is expected to renew that user's token some time
        // after the success callback, so the loop below polls for up to ten seconds for the token
        // to change.
        MiniPlayerSDK.initConfigInfo(device("dev-1"))
        assertTrue(callback.await().success)
        val end = System.currentTimeMillis() + 10_000
        while (Session.getAccessToken() == userToken && System.currentTimeMillis() < end) Thread.sleep(20)
        assertNotEquals(userToken, Session.getAccessToken())
        assertTrue(LoginUtils.isUserLogin())

        // A service that never issued this refresh token: the user is logged out.
        val other = StubMusicServer()
        System.setProperty(CMDomainConfig.KEY_BASE_URL, other.start())
        try {
            // refreshToken reports false and, as checked afterwards, the user is logged out. The
            // finally block stops the extra server even if the assertion fails.
            assertFalse(runBlocking { TokenManager.refreshToken() })
        } finally {
            other.stop()
        }
        assertFalse(LoginUtils.isUserLogin())
    }

    @Test
    fun callsGetATokenFirstAndRefreshAnExpiredOne() {
        MiniPlayerSDK.init(app, config())
        // Only device info is set and no sign-in has happened, so the first call through get() has
        // to obtain a token on its own.
        OAuthConst.initDeviceInfo(device("dev-1"))

        val detail = get("api/song/detail?ids=1001,9")
        assertEquals(200, detail.getInt("code"))
        assertEquals(1, detail.getJSONArray("data").length())
        assertTrue(!Session.getAccessToken().isNullOrEmpty())

        // With one-second tokens, sleeping 1100 ms lets the fresh token expire. The next request
        // therefore has to renew it, and the session's token changes.
        server.setTokenSeconds(1)
        runBlocking { LoginManager.anonymousLoginJob() }
        val shortToken = Session.getAccessToken()
        Thread.sleep(1100)
        assertEquals(200, get("api/song/detail?ids=1001").getInt("code"))
        assertNotEquals(shortToken, Session.getAccessToken())
    }
}
