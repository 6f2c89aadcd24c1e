package com.rensaro.mymusic;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvania.ffmpeg.AudioEdit_ProgressShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import device.Device;
import device.Probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    private static void convert(String song, String name, int format) {
        Device.tap(R.id.convert_formate);
        Screens.tapSong(song);
        Dialog d = Screens.dialog();
        ((EditText) d.findViewById(R.id.cf_filename)).setText(name);
        ((Spinner) d.findViewById(R.id.spinner1)).setSelection(format);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    @Test
    public void convertsASongAndListsItOnTheConvertTab() throws Exception {
        Device.boot(true);
        File wav = Device.song("Music/b.wav", 3, "Wave");
        Device.launch();

        convert("Wave", "wave m4a", 3);
        assertTrue("" + Device.top() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), Device.top() instanceof AudioEdit_ProgressShowActivity);
        Screens.listAfterJob();

        String out = new File(Device.music().getParentFile(), "MusicEditor/Format Conversion/wave m4a.m4a").getAbsolutePath();
        assertEquals("aac", Probe.read(out).get("codec_name"));
        assertEquals(Probe.durationMs(wav.getPath()), Probe.durationMs(out), 100);
        assertTrue(Screens.studioTab(4).contains(out));
    }
}
