/*
 * Runs the screen-record encoder under Robolectric. It starts a 1280x720, 30 fps, 4000 kbps
 * hardware encode, draws three frames through EGLRender into the encoder's surface, then switches
 * the renderer to FBO mode and tears everything down. The renderer is initialised only after
 * makeEncoderSurfaceCurrent, so any GL setup it does runs on the encoder's context. Draw counts
 * and presentation times come from static counters on the shadow classes listed in @Config.
 */
package com.netease.cc.screen_record.codec;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import com.netease.cc.screen_record.codec.encoder.VideoHardEncoder;
import com.netease.cc.screen_record.codec.screencapture.EGLRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.EncoderInputSurface.class, DeviceShadows.PresentationClock.class, DeviceShadows.DrawCounter.class})
public class ScreenRecordExample {
    @Test
    public void run() throws Exception {
        VideoHardEncoder encoder = new VideoHardEncoder();
        encoder.setCallback(new VideoHardEncoder.Callback() {
            @Override
            public void onInputBufferAvailable(VideoHardEncoder codec, int index) {
                System.out.println("codec: input buffer " + index);
            }

            @Override
            public void onOutputFormatChanged(VideoHardEncoder codec, MediaFormat format) {
                System.out.println("codec: output format " + format);
            }
        });
        System.out.println("startEncode(1280x720, 30 fps, 4000 kbps) = " + encoder.startEncode(1280, 720, 30, 4000));
        // Runs the work queued on the main looper during startEncode, so any callbacks it posted
        // print before the first frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        // Window mode: each frame is drawn into the current surface, the encoder's, then submitted.
        encoder.makeEncoderSurfaceCurrent();
        EGLRender render = new EGLRender(1280, 720);
        render.init(true, false);
        for (int i = 0; i < 3; i++) {
            // Snapshot of the shared counter; the difference printed after frameAvailable is the
            // number of quads drawn for this one frame.
            int before = DeviceShadows.DrawCounter.draws;
            render.onFrameAvailable(null);
            render.updateImage();
            encoder.frameAvailable(render.getTextureId(), null);
            System.out.println("frame " + i + ": quads drawn into the encoder's surface " + (DeviceShadows.DrawCounter.draws - before));
            // About one frame period at 30 fps (1000 / 30 ≈ 33 ms), so the three frames get spaced
            // presentation times.
            Thread.sleep(33);
        }
        System.out.println("frame presentation times (ns): " + DeviceShadows.PresentationClock.times);
        // FBO mode: frames go to a texture instead, redrawn on the mode change.
        render.init(true, true);
        render.updateImage();
        System.out.println("FBO mode: texture " + render.getTextureId() + ", quads drawn in all " + DeviceShadows.DrawCounter.draws);
        // Teardown runs in the reverse order of setup: renderer first, then stopEncode, then the
        // encoder release.
        render.release();
        encoder.stopEncode();
        encoder.release();
        System.out.println("stopped and released");
    }
}
