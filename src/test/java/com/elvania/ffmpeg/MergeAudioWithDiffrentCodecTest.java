package com.elvania.ffmpeg;

import static com.elvania.ffmpeg.FfmpegTool.awaitStop;
import static com.elvania.ffmpeg.FfmpegTool.make;
import static com.elvania.ffmpeg.FfmpegTool.seconds;
import static com.elvania.ffmpeg.FfmpegTool.started;
import static com.elvania.ffmpeg.FfmpegTool.volume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class MergeAudioWithDiffrentCodecTest {
    private final String dir = Environment.getExternalStorageDirectory() + "/Music/";
    private final String out = Environment.getExternalStorageDirectory() + "/MusicEditor/Merged/Merge.mp3";

    /** Runs the merge and checks what the progress screen gets: the summed length and flag 2. */
    private void merge(String transition, String... songs) throws Exception {
        new java.io.File(out).getParentFile().mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergeAudioWithDiffrentCodec.class)
                .putStringArrayListExtra("audiolist", new ArrayList<>(Arrays.asList(songs)))
                .putExtra("transition", transition).putExtra("outputpath", out).putExtra("title", "Merge");
        awaitStop(Robolectric.buildService(MergeAudioWithDiffrentCodec.class, intent).create().startCommand(0, 1).get());
        double sum = 0;
        for (String song : songs) {
            sum += seconds(song);
        }
        assertEquals(sum * 1000, Long.parseLong(started(progressService.class).getStringExtra("totaltime")), 5);
        assertEquals(2, started(SucessFlagGetService.class).getIntExtra("flag", 0));
        assertEquals(sum, seconds(out), 0.15);
    }

    /** Songs of other codecs and rates are joined in list order: a silent wav, then an mp3 tone. */
    @Test
    public void joinsTwoSongsInOrder() throws Exception {
        merge("0", make(dir + "silence.wav", "anullsrc=r=48000:cl=stereo:d=2"), make(dir + "tone.mp3", "sine=duration=3"));
        assertTrue(volume(out, 0.5) < -80);
        assertTrue(volume(out, 3.5) > -30);
    }

    /** With the fade each of three songs starts and ends quietly and is loud in its middle. */
    @Test
    public void fadesEachOfThreeSongsInAndOut() throws Exception {
        merge("1", make(dir + "a.mp3", "sine=duration=8"), make(dir + "b.wav", "sine=duration=8:sample_rate=22050"),
                make(dir + "c.m4a", "sine=duration=8"));
        for (double start = 0; start < 24; start += 8) {
            assertTrue(volume(out, start) < volume(out, start + 4) - 10);
            assertTrue(volume(out, start + 7.8) < volume(out, start + 4) - 10);
        }
    }
}
