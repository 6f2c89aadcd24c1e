package com.rensaro.mymusic;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.SeekBar;

import com.elvania.ffmpeg.MixAudioWithVolume;
import com.rensaro.rangeseekbar.WindowedSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import device.Device;
import device.Probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Needs the NativeKit stand-in and the machine's ffmpeg and ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class MixTest {

    /** Mean volume (dB) of the tone of freq Hz in the 0.5 s from at seconds. */
    private static double tone(String path, double at, String title) throws Exception {
        int freq = 300 + Math.abs(title.hashCode()) % 600; // Device.song's tone for that title
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-ss", "" + at, "-t", "0.5", "-i", path, "-af",
                "bandpass=f=" + freq + ":t=q:w=20,volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        Matcher m = Pattern.compile("mean_volume: (\\S+) dB").matcher(new Scanner(p.getInputStream()).useDelimiter("\\A").next());
        p.waitFor();
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    /** 6 s and 4 s songs at 50 % and 80 %, longest, the first song's range 1 s..3 s after a
     *  refused range under 1 s: 4 s of both songs, the first only for its 2 s. */
    @Test
    public void mixesTwoSongsFromTheMainScreen() throws Exception {
        Device.boot(true);
        Device.song("Music/a.mp3", 6, "Alpha");
        Device.song("Music/b.mp3", 4, "Beta");
        Device.launch();
        Device.tap(R.id.mixing);
        Screens.tapSong("Alpha");
        Screens.tapSong("Beta");
        Device.tap(R.id.start_mixing);
        assertEquals(50, ((SeekBar) Device.top().findViewById(R.id.mix_seekbar_song1)).getProgress());
        // a call pauses the preview and its end resumes it; the screen stays
        Activity mix = Device.top();
        TelephonyManager phone = (TelephonyManager) mix.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Device.settle();
        assertSame(mix, Device.top());
        assertFalse(AudioEdit_MixActivity.mix_midia2.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(AudioEdit_MixActivity.mix_midia2.isPlaying());
        ((SeekBar) Device.top().findViewById(R.id.mix_seekbar_song2)).setProgress(80);
        Screens.tapShown(R.id.mix_logest_layout);
        WindowedSeekBar bar = Device.top().findViewById(R.id.videorange_linerlayout1).findViewById(R.id.windowedseekbar);
        Screens.drag(bar, 0, 0.4);
        Screens.drag(bar, 1, 0.5);
        int toasts = ShadowToast.shownToastCount();
        Screens.tapShown(R.id.mix_done);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(Device.top().getString(R.string.selected_duration_very_less), ShadowToast.getTextOfLatestToast());
        Screens.drag(bar, 0.4, 1 / 6.0);
        Screens.tapShown(R.id.mix_done);
        AlertDialog d = (AlertDialog) Screens.dialog();
        ((EditText) d.findViewById(R.id.merge_filename)).setText("duo");
        Device.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.listAfterJob();
        assertFalse(Device.running(MixAudioWithVolume.class));
        // the closed screen no longer listens to calls
        assertFalse(((Map<?, ?>) ReflectionHelpers.getField(shadowOf(phone), "phoneStateRegistrations"))
                .containsKey(ReflectionHelpers.getField(mix, "phoneListener")));

        String out = new File(Device.music().getParentFile(), "MusicEditor/Mixed/duo.mp3").getAbsolutePath();
        assertTrue(Screens.studioTab(1).contains(out));
        assertEquals(4000, Probe.durationMs(out), 100);
        // 80 % against 50 % is 4.1 dB louder; the first song is silent after its 2 s
        assertEquals(4.1, tone(out, 0.5, "Beta") - tone(out, 0.5, "Alpha"), 1);
        assertTrue(tone(out, 3, "Alpha") < tone(out, 0.5, "Alpha") - 15);
        assertTrue(tone(out, 3, "Beta") > tone(out, 0.5, "Beta") - 1);
    }
}
