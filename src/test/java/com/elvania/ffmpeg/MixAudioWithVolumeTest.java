/*
 * Runs MixAudioWithVolume under Robolectric on two generated songs of 6 s and 4 s, using their
 * whole ranges and the shortest rule. It then checks that the job reports success and that the mix
 * lasts as long as the shorter song.
 */
package com.elvania.ffmpeg;

import static com.elvania.ffmpeg.FfmpegTool.make;
import static com.elvania.ffmpeg.FfmpegTool.seconds;
import static com.elvania.ffmpeg.FfmpegTool.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Needs the NativeKit stand-in (target/native) and the machine's ffmpeg and ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class MixAudioWithVolumeTest {

    /** Whole ranges, as servicestart sends them: shortest stops with the 4 s song (longest runs
     *  in MixTest, from the main screen). */
    @Test
    public void shortestEndsWithTheShorterSong() throws Exception {
        String dir = Environment.getExternalStorageDirectory() + "/Music/";
        String out = Environment.getExternalStorageDirectory() + "/MusicEditor/Mixed/Mix.mp3";
        new java.io.File(out).getParentFile().mkdirs();
        // Range times are milliseconds passed as strings: 0.0 to 6000.0 covers all of the 6 s
        // song.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MixAudioWithVolume.class)
                .putStringArrayListExtra("path", new ArrayList<>(Arrays.asList(
                        make(dir + "a.mp3", "sine=duration=6"), make(dir + "b.wav", "sine=duration=4:frequency=880"))))
                .putExtra("firstsongvolume", "50").putExtra("secondsongvolume", "80")
                .putExtra("start_time1", "0.0").putExtra("end_time1", "6000.0")
                .putExtra("start_time2", "0.0").putExtra("end_time2", "4000.0")
                .putExtra("outputpath", out).putExtra("song_title", "Mix").putExtra("mix_according_duration", "shortest");
        Robolectric.buildService(MixAudioWithVolume.class, intent).create().startCommand(0, 1);
        // The job finishes on its own thread, so the test polls up to 1200 × 50 ms = 60 s. started
        // returns null until a start of SucessFlagGetService is recorded.
        for (int i = 0; i < 1200 && started(SucessFlagGetService.class) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, started(SucessFlagGetService.class).getIntExtra("flag", 0));
        // The expected 4 s is the 4000 ms range of the second, shorter song, allowed within 0.1 s.
        assertEquals(4, seconds(out), 0.1);
    }
}
