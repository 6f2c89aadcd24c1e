package com.rensaro.mymusic.SplitAudio;

import static com.elvania.ffmpeg.FfmpegTool.awaitStop;
import static com.elvania.ffmpeg.FfmpegTool.make;
import static com.elvania.ffmpeg.FfmpegTool.seconds;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Needs the NativeKit stand-in (target/native) and the machine's ffmpeg and ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class SplitProcessTest {

    /** Splits as the split screen asks and returns the broadcast its receiver gets. */
    private static Intent split(String song, long at, long duration) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitProcess.class)
                .putExtra("audiopath", song).putExtra("start_time", "" + at)
                .putExtra("end_time", "" + duration).putExtra("songname", "Song");
        awaitStop(Robolectric.buildService(SplitProcess.class, intent).create().startCommand(0, 1).get());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.rensaro.commonbroadcast", sent.get(0).getAction());
        assertEquals("splite", sent.get(0).getStringExtra("flag"));
        return sent.get(0);
    }

    /** Both parts land in the Split tab's folder, cut at the split point. */
    @Test
    public void writesBothPartsIntoSplitted() throws Exception {
        String song = make(Environment.getExternalStorageDirectory() + "/Music/song.mp3", "sine=duration=10");
        Intent sent = split(song, 4000, Math.round(seconds(song) * 1000));
        String folder = Environment.getExternalStorageDirectory() + "/MusicEditor/Splitted/";
        assertEquals("success", sent.getStringExtra("status"));
        assertEquals(folder + "Song_1.mp3", sent.getStringExtra("output1"));
        assertEquals(folder + "Song_2.mp3", sent.getStringExtra("output2"));
        assertEquals(4, seconds(folder + "Song_1.mp3"), 0.1);
        assertEquals(6, seconds(folder + "Song_2.mp3"), 0.1);
    }

    /** A failed ffmpeg run still answers the screen, with a status other than success. */
    @Test
    public void reportsAFailure() throws Exception {
        Intent sent = split(Environment.getExternalStorageDirectory() + "/Music/missing.mp3", 4000, 10000);
        assertEquals("fail", sent.getStringExtra("status"));
    }
}
