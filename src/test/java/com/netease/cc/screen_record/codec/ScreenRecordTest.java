/*
 * Tests the screen-recording encoder, GL renderer and watermark texture under Robolectric, using
 * shadows from DeviceShadows that record presentation times, count draws and can withhold the
 * encoder's input surface. Those shadows keep static state across tests, so each test clears,
 * restores or measures differences from it.
 */
package com.netease.cc.screen_record.codec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import com.netease.cc.screen_record.codec.encoder.VideoHardEncoder;
import com.netease.cc.screen_record.codec.screencapture.EGLRender;
import com.netease.cc.screen_record.codec.screencapture.WaterMarkTexture;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.EncoderInputSurface.class, DeviceShadows.PresentationClock.class, DeviceShadows.DrawCounter.class})
public class ScreenRecordTest {
    @Test
    public void encoderStartsPassesCodecEventsAndStampsFrames() throws Exception {
        List<String> events = new ArrayList<>();
        VideoHardEncoder encoder = new VideoHardEncoder();
        encoder.setCallback(new VideoHardEncoder.Callback() {
            @Override
            public void onInputBufferAvailable(VideoHardEncoder codec, int index) {
                events.add("in" + index);
                // Only the second input buffer gets data: three bytes queued with size 3, which
                // must come back as output.
                if (events.size() == 2) {
                    codec.getInputBuffer(index).put(new byte[]{1, 2, 3});
                    codec.queueInputBuffer(index, 0, 3, 0, 0);
                }
            }

            @Override
            public void onOutputBufferAvailable(VideoHardEncoder codec, int index, MediaCodec.BufferInfo info) {
                ByteBuffer out = codec.getOutputBuffer(index);
                // Records the size and then bytes 0 and 2 side by side, so the bytes {1,2,3} give
                // "out3:13".
                events.add("out" + info.size + ":" + out.get(0) + out.get(2));
                codec.releaseOutputBuffer(index);
            }

            @Override
            public void onOutputFormatChanged(VideoHardEncoder codec, MediaFormat format) {
                events.add("format " + format.getInteger(MediaFormat.KEY_BIT_RATE) + " " + format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
            }
        });
        // The list is static and shared by all tests, so it is cleared before stamps are counted.
        DeviceShadows.PresentationClock.times.clear();
        // Before startEncode, a frame gets no timestamp, as the next assert shows.
        encoder.frameAvailable(1, null);
        assertTrue(DeviceShadows.PresentationClock.times.isEmpty());

        assertTrue(encoder.startEncode(320, 240, 30, 2000));
        // Runs the work queued on the main looper so that callbacks from starting the codec are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        encoder.frameAvailable(1, null);
        // The 20 ms gap must put the second stamp at least 20,000,000 ns after the first.
        Thread.sleep(20);
        encoder.frameAvailable(1, null);
        // stop and release are each called twice to show that repeated calls don't throw.
        encoder.stopEncode();
        encoder.stopEncode();
        encoder.release();
        encoder.release();

        // The 2000 passed to startEncode is reported as a bit rate of 2000000, and the I-frame
        // interval is 1.
        assertEquals("format 2000000 1", events.get(0));
        assertTrue(events.toString(), events.contains("out3:13"));
        List<Long> times = DeviceShadows.PresentationClock.times;
        assertEquals(2, times.size());
        assertTrue(times.toString(), times.get(0) >= 0 && times.get(1) - times.get(0) >= 20_000_000L);
        // After release the codec is gone, so buffer access throws NullPointerException.
        assertThrows(NullPointerException.class, () -> encoder.getInputBuffer(0));
    }

    @Test
    public void startFailsWhenTheCodecGivesNoInputSurface() {
        // The flag is static, so finally restores it for later tests.
        DeviceShadows.EncoderInputSurface.available = false;
        try {
            VideoHardEncoder encoder = new VideoHardEncoder();
            assertFalse(encoder.startEncode(320, 240, 30, 2000));
            encoder.release();
        } finally {
            DeviceShadows.EncoderInputSurface.available = true;
        }
    }

    @Test
    public void renderUpdatesFboOnNewFrameOrModeChangeAndWindowEveryCall() {
        EGLRender render = new EGLRender(720, 1280);
        render.setWaterMarkBitmap(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888), 1);
        render.init(true, false);
        assertNotNull(render.getDecodeSurface());
        assertEquals(-1, render.getTextureId());
        render.onOutputSizeChange(360, 640);
        render.onInputSizeChange(1080, 1920);
        render.setExternalWaterMarkBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), 2);

        // draws is a static counter shared across tests, so the test measures differences from its
        // value here: 6 after two calls, 9 after two more once init switched mode, and 12 after
        // one call following a new frame.
        int before = DeviceShadows.DrawCounter.draws;
        render.updateImage();
        render.updateImage();
        assertEquals(6, DeviceShadows.DrawCounter.draws - before);

        render.init(true, true);
        assertTrue(render.getTextureId() > 0);
        render.updateImage();
        render.updateImage();
        assertEquals(9, DeviceShadows.DrawCounter.draws - before);
        render.onFrameAvailable(null);
        // A pending frame is reported once; the first call consumes it, so the second returns
        // false.
        assertTrue(render.awaitNewImage());
        assertFalse(render.awaitNewImage());
        render.onFrameAvailable(null);
        render.updateImage();
        assertEquals(12, DeviceShadows.DrawCounter.draws - before);

        render.resetOpenGLData();
        assertNull(render.getDecodeSurface());
        render.setWaterMarkBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0);
        // A new GL context: init makes the surface and the watermark textures again.
        render.init(true, true);
        assertNotNull(render.getDecodeSurface());
        render.release();
        render.release();
    }

    @Test
    public void watermarkIsScaledByResolutionTypeAndPlacedByKind() {
        WaterMarkTexture mark = new WaterMarkTexture();
        mark.init(1280, 720);
        mark.setBitmap(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888), 1); // 720p
        mark.updateTexture();
        assertTrue(mark.getTextureId() > 0);
        // right-bottom, 16 px from the edges, bitmap size unscaled
        assertQuad(mark.getRBVertex(), 1200, 16, 64, 32);

        // Type 2 scales by 720/1080 = 2/3, so 60x30 becomes 40x20 and the 16 px margin about
        // 10.67; y is 720 minus the margin and the height so that the quad touches the top.
        mark.setBitmap(Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888), 2); // 1080p
        mark.setExternalWaterMark(true);
        mark.updateTexture();
        // left-top, everything at 720/1080 scale
        assertQuad(mark.getRBVertex(), 16 * 2 / 3f, 720 - 16 * 2 / 3f - 20, 40, 20);
        mark.release();
        assertEquals(-1, mark.getTextureId());
    }

    // Builds the expected quad in a 1280x720 target as left-bottom, right-bottom, left-top,
    // right-top corners, each mapped to device coordinates by x/size*2-1; for example, left 1200
    // gives 1200/1280*2-1 = 0.875.
    private static void assertQuad(FloatBuffer v, float left, float bottom, float w, float h) {
        float[] want = {left, bottom, left + w, bottom, left, bottom + h, left + w, bottom + h};
        for (int i = 0; i < 8; i++) {
            // Even indices are x against the width 1280, and odd indices are y against the height
            // 720.
            float size = i % 2 == 0 ? 1280 : 720;
            assertEquals("coord " + i, want[i] / size * 2 - 1, v.get(i), 1e-4);
        }
    }
}
