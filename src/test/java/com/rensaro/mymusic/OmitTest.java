package com.rensaro.mymusic;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import device.Device;
import device.Probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Needs the NativeKit stand-in and the machine's ffmpeg and ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class OmitTest {

    /**
     * Omits 2 s..5 s of a 10 s mp3: the whole song and a range under 100 ms are refused; the start
     * is set with +1 s three times and -1 s once, so the bar's min thumb must follow it to 2 s for
     * the later end drag to report 2 s; the progress screen's List opens the Omit tab (5).
     */
    @Test
    public void omitsAPartFromTheMainScreenIntoTheOmitTab() throws Exception {
        Device.boot(true);
        File song = Device.song("Music/a.mp3", 10, "Alpha");
        Device.launch();
        Device.tap(R.id.omit_liner);
        Screens.tapSong("Alpha");
        Activity omit = Device.top();
        View bar = ((ViewGroup) omit.findViewById(R.id.seekLayout)).getChildAt(0);
        double ms = Probe.durationMs(song.getPath());
        Screens.tapShown(R.id.omit_done);
        assertEquals("Plz select part of Audio.", ShadowToast.getTextOfLatestToast());
        for (String text : new String[]{"+1 s", "+1 s", "+1 s", "-1 s"}) {   // the start's buttons come first
            ArrayList<View> buttons = new ArrayList<>();
            omit.getWindow().getDecorView().findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
            Device.tap(buttons.get(0));
        }
        Screens.drag(bar, 1, 0);                     // the end stops at the start
        Screens.tapShown(R.id.omit_done);
        assertEquals(omit.getString(R.string.selected_duration_very_less), ShadowToast.getTextOfLatestToast());
        Screens.drag(bar, 2500 / ms, 5000 / ms);     // right of the joined thumbs: the end
        Screens.tapShown(R.id.omit_done);
        AlertDialog dialog = (AlertDialog) Screens.dialog();
        ((EditText) dialog.findViewById(R.id.merge_filename)).setText("Cut");
        Device.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.listAfterJob();
        // the saved screen's preview stops with it
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(omit, "mediaPlayer")).getState());
        String out = new File(Device.music().getParentFile(), "MusicEditor/Omited/Cut.mp3").getPath();
        assertEquals(ms - 3000, Probe.durationMs(out), 100);
        assertTrue(Screens.studioTab(5).contains(out));
    }
}
