/*
 * Robolectric tests for the player helpers: log configuration through ConfigHelper and CCLog, the
 * CCFileEncrypter round trip, LargeRawDataSourceProvider reads from an asset, PlayerStatModule
 * frame counting and the Soft2TextureRender start/stop cycle. ConfigHelper's settings are static,
 * so one test's configuration can still be in force in the next. For that reason each test sets
 * the logging or stat switches it relies on before acting. The logging checks read back the log
 * file's text rather than capturing calls.
 */
package tv.danmaku.cc.media.player;

import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.cc.media.player.log.CCLog;
import tv.danmaku.cc.media.player.misc.LargeRawDataSourceProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaHelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The path has to be set before readConfigFile runs, because that call reads from
     * mLogConfigPath. The field is static, which is why set takes a null target.
     */
    private File readConfig(String props) throws Exception {
        File conf = tmp.newFile();
        Files.write(conf.toPath(), props.getBytes(StandardCharsets.UTF_8));
        Field path = ConfigHelper.class.getDeclaredField("mLogConfigPath");
        path.setAccessible(true);
        path.set(null, conf.getPath());
        ConfigHelper.readConfigFile();
        return conf;
    }

    /**
     * A missing file reads as "", so checks that something was not written still pass when the
     * logger never created the file.
     */
    private static String text(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void configFileLogsAtOrAboveItsLevelAndOffWritesNothing() throws Exception {
        File log = new File(tmp.getRoot(), "logs/a.log");
        // The logs folder does not exist yet, so the positive assertions below also require the
        // logger to create it.
        readConfig("ijk_enable_log=1\nijk_log_level=info\nijk_enable_stat=1\nijk_log_path=" + log.getPath() + "\n");
        assertTrue(ConfigHelper.getLogEnable());
        assertTrue(ConfigHelper.getPlayerStatEnable());
        // With the threshold at info, only levels 2, 3 and 4 are expected, written as I, W and E.
        // Levels -1, 0 and 1 fall below it, and level 5 must be absent too.
        for (int level = -1; level <= 5; level++) {
            CCLog.f("T", level, "m" + level);
        }
        String s = text(log);
        assertTrue(s, s.contains("I/T: m2") && s.contains("W/T: m3") && s.contains("E/T: m4"));
        // "m-1" does not contain "m1", so each of these checks looks at one level only.
        assertFalse(s, s.contains("m-1") || s.contains("m0") || s.contains("m1") || s.contains("m5"));

        // Only the enable switch is given here, and the test expects nothing more to be appended
        // to the earlier file.
        readConfig("ijk_enable_log=0\n");
        CCLog.e("T", "off");
        assertFalse(text(log).contains("off"));
    }

    @Test
    public void traceLevelLogsEveryMappingOfF() throws Exception {
        File log = new File(tmp.getRoot(), "b.log");
        // The level name is given in upper case, unlike the config-file test.
        ConfigHelper.setLogConfig(true, "TRACE", log.getPath());
        // The expected mapping is -1→T, 0→V, 1→D, 2→I, 3→W, 4→E. Level 9, which is outside that
        // range, is expected as D.
        String[] expected = {"T/C: m-1", "V/C: m0", "D/C: m1", "I/C: m2", "W/C: m3", "E/C: m4", "D/C: m9"};
        for (int level : new int[]{-1, 0, 1, 2, 3, 4, 9}) {
            CCLog.f("C", level, "m" + level);
        }
        String s = text(log);
        for (String line : expected) {
            assertTrue(s, s.contains(line));
        }
    }

    @Test
    public void encryptedFileDecryptsBackAcrossTheHeader() throws Exception {
        // The data is longer than 32768 bytes, so the chunk at 32000 (ending at 33500) straddles
        // that offset and the chunk at 33000 lies wholly past it.
        byte[] plain = new byte[32768 + 5000];
        new Random(7).nextBytes(plain);
        File in = tmp.newFile();
        File out = tmp.newFile();
        try (FileOutputStream fos = new FileOutputStream(in)) {
            fos.write(plain);
        }
        new CCFileEncrypter().encryptFile(in.getPath(), out.getPath(), "secret", 0);
        byte[] enc = Files.readAllBytes(out.toPath());
        assertFalse(Arrays.equals(plain, enc));

        CCFileEncrypter dec = new CCFileEncrypter();
        // Decryption needs this order: key, then decryptHeader on the encrypted file, then
        // decryptData.
        dec.initialEncrypter("secret");
        dec.decryptHeader(out);
        for (int begin : new int[]{0, 32000, 33000}) {
            byte[] part = Arrays.copyOfRange(enc, begin, begin + 1500);
            // Each chunk is decrypted in place and given its file offset, so chunks can be
            // decrypted independently and out of order.
            dec.decryptData(part, part.length, begin);
            assertArrayEquals("begin " + begin, Arrays.copyOfRange(plain, begin, begin + 1500), part);
        }
    }

    @Test
    public void assetSourceReadsAtPositionsAndClampsAtTheEnd() throws Exception {
        AssetManager am = RuntimeEnvironment.getApplication().getAssets();
        String name = "TotalPackage/Res/init.pak";
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        try (InputStream is = am.open(name)) {
            int b;
            while ((b = is.read()) != -1) all.write(b);
        }
        byte[] want = all.toByteArray();
        int len = want.length;
        LargeRawDataSourceProvider src = new LargeRawDataSourceProvider(am.openFd(name));
        src.setAssetManger(am, name);
        assertEquals(len, src.getSize());

        byte[] buf = new byte[8];
        // This is a read from the middle of the asset, at len / 2.
        assertEquals(4, src.readAt(len / 2, buf, 0, 4));
        assertArrayEquals(Arrays.copyOfRange(want, len / 2, len / 2 + 4), Arrays.copyOf(buf, 4));
        // The bytes are written starting at buffer offset 2, so buf[2..6) must hold the first 4
        // asset bytes.
        assertEquals(4, src.readAt(0, buf, 2, 4));
        assertArrayEquals(Arrays.copyOf(want, 4), Arrays.copyOfRange(buf, 2, 6));
        // Asking for 8 bytes at len - 3 returns only the 3 that remain.
        assertEquals(3, src.readAt(len - 3, buf, 0, 8));
        assertArrayEquals(Arrays.copyOfRange(want, len - 3, len), Arrays.copyOf(buf, 3));
        // A read at or beyond the end returns -1 rather than 0.
        assertEquals(-1, src.readAt(len, buf, 0, 8));
        assertEquals(-1, src.readAt(len + 1, buf, 0, 8));
        src.close();
        // Closing a second time must not throw.
        src.close();
    }

    @Test
    public void statModuleCountsDrawsPerSecondOnlyWhenStatsAreOn() throws Exception {
        assertTrue(PlayerStatModule.getAppMemory() >= 0);
        assertFalse(PlayerStatModule.getDeviceVersion().isEmpty());
        assertTrue(PlayerStatModule.getDeviceName().contains("-"));

        readConfig("ijk_enable_stat=0\n");
        // With stats off, the method returns -1 on every call.
        assertEquals(-1, PlayerStatModule.calDrawScreenFps());
        readConfig("ijk_enable_stat=1\n");
        // This first call starts the counting window. Calls within the same second return -1.
        PlayerStatModule.calDrawScreenFps();
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, PlayerStatModule.calDrawScreenFps());
        }
        Thread.sleep(1050);
        // Five calls were made in total; after more than a second, the count is expected to be at
        // least 3.
        assertTrue(PlayerStatModule.calDrawScreenFps() >= 3);
    }

    @Test
    public void textureRenderSetsUpOncePerStartDrawsEachRequestAndDropsOthers() throws Exception {
        File log = new File(tmp.getRoot(), "r.log");
        // Verbose level is set so the render's "init EGL ctx" and "release EGL." lines reach the
        // file.
        ConfigHelper.setLogConfig(true, "verbose", log.getPath());
        List<String> draws = new ArrayList<>();
        Soft2TextureRender render = new Soft2TextureRender(new SurfaceTexture(1),
                (w, h) -> { synchronized (draws) { draws.add(w + "x" + h); } });
        // This request comes before start and must be dropped. The same holds for 2x2 after stop.
        render.onRequestUpdateTexture(1, 1);
        render.start();
        render.onRequestUpdateTexture(320, 240);
        render.onRequestUpdateTexture(640, 480);
        render.stop();
        render.onRequestUpdateTexture(2, 2);
        render.start();
        render.onRequestUpdateTexture(100, 50);
        render.stop();

        assertEquals(Arrays.asList("320x240", "640x480", "100x50"), draws);
        String s = text(log);
        // The split uses limit -1, so trailing matches still produce pieces; the number of
        // occurrences is the piece count minus one.
        assertEquals(s, 2, s.split("init EGL ctx", -1).length - 1);
        // The context is sized by the first request after each start: 320 240 and 100 50, never
        // 640 480.
        assertTrue(s, s.contains("init EGL ctx with w/h 320 240") && s.contains("init EGL ctx with w/h 100 50"));
        assertEquals(s, 2, s.split("release EGL.", -1).length - 1);
    }
}
