package com.rensaro.mymusic.OmitAudio;

import static com.elvania.ffmpeg.FfmpegTool.awaitStop;
import static com.elvania.ffmpeg.FfmpegTool.make;
import static com.elvania.ffmpeg.FfmpegTool.seconds;
import static com.elvania.ffmpeg.FfmpegTool.started;
import static com.elvania.ffmpeg.FfmpegTool.volume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.elvania.ffmpeg.SucessFlagGetService;
import com.elvania.ffmpeg.progressService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the NativeKit stand-in (target/native) and the machine's ffmpeg and ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class OmitProcessTest {
    private final String out = Environment.getExternalStorageDirectory() + "/MusicEditor/Omited/Omit.";

    /** Omits min..max ms of the song as servicestart asks, checks flag 2, and gives the output. */
    private String omit(String song, long min, long max, long kept) throws Exception {
        String ext = song.substring(song.lastIndexOf(".") + 1);
        new java.io.File(out).getParentFile().mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmitProcess.class)
                .putExtra("mintime", "" + min).putExtra("maxtime", "" + max).putExtra("audiopath", song)
                .putExtra("outputpath", out + ext).putExtra("song_name", "Omit");
        awaitStop(Robolectric.buildService(OmitProcess.class, intent).create().startCommand(0, 1).get());
        assertEquals(kept, Long.parseLong(started(progressService.class).getStringExtra("totaltime")), 50);
        assertEquals(2, started(SucessFlagGetService.class).getIntExtra("flag", 0));
        return out + ext;
    }

    /** The middle is cut out and head and tail are joined: 2 s to 5 s of a 10 s song leave 7 s. */
    @Test
    public void omitsTheMiddle() throws Exception {
        String song = make(Environment.getExternalStorageDirectory() + "/Music/song.mp3", "sine=duration=10");
        assertEquals(7, seconds(omit(song, 2000, 5000, 7000)), 0.1);
    }

    /** From the start only the tail is kept, to the end only the head (the song is silent until 4 s). */
    @Test
    public void omitsFromTheStartOrToTheEnd() throws Exception {
        String song = make(Environment.getExternalStorageDirectory() + "/Music/song.wav",
                "sine=duration=10,volume=enable='lt(t,4)':volume=0");
        String tail = omit(song, 0, 4000, 6000);
        assertEquals(6, seconds(tail), 0.1);
        assertTrue(volume(tail, 0.1) > -80);
        String head = omit(song, 3000, 10000, 3000);
        assertEquals(3, seconds(head), 0.1);
        assertTrue(volume(head, 2.5) < -80);
    }
}
