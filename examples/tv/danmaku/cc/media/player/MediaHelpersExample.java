/*
 * Exercises player-side helpers one after another inside a temp directory. The sequence covers
 * log-level filtering, file encryption with a partial decrypt at an offset, asset reads through
 * LargeRawDataSourceProvider, device stats, and the redraw callback of Soft2TextureRender. Each
 * part prints its outcome. The decrypt part shows that a slice taken from the middle of the
 * encrypted file can be decrypted on its own once the header has been read and its position is
 * passed.
 */
package tv.danmaku.cc.media.player;

import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.cc.media.player.log.CCLog;
import tv.danmaku.cc.media.player.misc.LargeRawDataSourceProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaHelpersExample {
    @Test
    public void run() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        File log = new File(dir, "cclive.log");
        ConfigHelper.setLogConfig(true, "info", log.getPath());
        // One line is written at each level from -1 to 4, so the file printed next shows which
        // levels pass the "info" filter.
        for (int level = -1; level <= 4; level++) CCLog.f("Example", level, "level " + level);
        System.out.print("log file at level info:\n" + new String(Files.readAllBytes(log.toPath())));

        byte[] plain = new byte[40000];
        // Seed 1 yields the same 40000 bytes on every run.
        new Random(1).nextBytes(plain);
        File in = new File(dir, "in.bin"), out = new File(dir, "out.bin");
        Files.write(in.toPath(), plain);
        new CCFileEncrypter().encryptFile(in.getPath(), out.getPath(), "key", 0);
        CCFileEncrypter dec = new CCFileEncrypter();
        // The decrypter is given the same key, then reads the encrypted file's header before any
        // data is decrypted.
        dec.initialEncrypter("key");
        dec.decryptHeader(out);
        byte[] part = Arrays.copyOfRange(Files.readAllBytes(out.toPath()), 32000, 34000);
        // The 2000-byte slice is decrypted in place, with 32000 as its position. It is then
        // compared with the same range of the plaintext.
        dec.decryptData(part, part.length, 32000);
        System.out.println("decrypted 32000..34000 equals original: " + Arrays.equals(part, Arrays.copyOfRange(plain, 32000, 34000)));

        AssetManager am = RuntimeEnvironment.getApplication().getAssets();
        String name = "TotalPackage/Res/init.pak";
        LargeRawDataSourceProvider src = new LargeRawDataSourceProvider(am.openFd(name));
        src.setAssetManger(am, name);
        byte[] buf = new byte[8];
        long size = src.getSize();
        System.out.println("asset size " + size + ", readAt(0,8)=" + src.readAt(0, buf, 0, 8) + " \"" + new String(buf) + "\""
                + ", readAt(size-3,8)=" + src.readAt(size - 3, buf, 0, 8) + ", readAt(size+1)=" + src.readAt(size + 1, buf, 0, 8));
        src.close();

        System.out.println("memory " + PlayerStatModule.getAppMemory() + " MB, Android " + PlayerStatModule.getDeviceVersion()
                + ", device " + PlayerStatModule.getDeviceName() + ", fps (stats off) " + PlayerStatModule.calDrawScreenFps());

        Soft2TextureRender render = new Soft2TextureRender(new SurfaceTexture(1),
                (w, h) -> System.out.println("redraw texture " + w + "x" + h));
        render.start();
        render.onRequestUpdateTexture(640, 360);
        render.onRequestUpdateTexture(1280, 720);
        render.stop();
    }
}
