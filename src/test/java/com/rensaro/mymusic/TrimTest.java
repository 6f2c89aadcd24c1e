/*
 * Tests the trim flow end to end. pick boots the device, builds a 10 s source with
 * FfmpegTool.make, walks main screen → Trim → picker, and drags the range bar's two thumbs to
 * fractions of the probed length. save taps Done, types a name and confirms it. trimTab waits for
 * the job and follows the progress screen's List button into My Studio's Trim tab. Results are
 * checked with FfmpegTool.seconds and volume, which rely on SOURCE being silent before 2 s and
 * loud after.
 */
package com.rensaro.mymusic;

import static com.elvania.ffmpeg.FfmpegTool.make;
import static com.elvania.ffmpeg.FfmpegTool.seconds;
import static com.elvania.ffmpeg.FfmpegTool.volume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvania.ffmpeg.AudioEdit_ProgressShowActivity;
import com.elvania.ffmpeg.TrimSegments;
import com.rensaro.swipetab.AudioEdit_SwapMainActivity;
import com.rensaro.swipetab.Trim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import device.Device;
import device.Probe;

/** Needs the NativeKit stand-in and the machine's ffmpeg and ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class TrimTest {
    /**
     * Folder trimmed outputs are written to; a cancelled or refused save must add nothing here.
     */
    private final File trimmed = new File(Environment.getExternalStorageDirectory(), "MusicEditor/Trimmed");
    /** Silent for the first 2 s, then a tone, so a cut's start can be heard. */
    private static final String SOURCE = "sine=duration=10,volume=enable='lt(t,2)':volume=0";

    /** Main screen -> Trim -> the picker's only folder and song -> the thumbs dragged to start..end ms. */
    private Activity pick(String song, long start, long end) throws Exception {
        Device.boot(true);
        // The returned path is the one probed for the length that thumb fractions are based on.
        String path = make(new File(Environment.getExternalStorageDirectory(), song).getPath(), SOURCE);
        Device.launch();
        Device.tap(R.id.trim);
        shadowOf((ListView) Device.top().findViewById(R.id.file_picker_listview)).performItemClick(0);
        Device.settle();
        shadowOf((ListView) Device.top().findViewById(R.id.file_picher_second_level)).performItemClick(0);
        Device.settle();
        Activity trim = Device.top();
        View bar = ((ViewGroup) trim.findViewById(R.id.seekLayout)).getChildAt(0);
        // Held as a double so that start / ms is a fraction and not a long division; e.g. 2000 /
        // 10000.0 = 0.2.
        double ms = Probe.durationMs(path);
        // Thumb 0 is the start and thumb 1 the end.
        Screens.drag(bar, 0, start / ms);
        Screens.drag(bar, 1, end / ms);
        return trim;
    }

    /** Done, the name typed into the save dialog, Ok. */
    private static void save(String name) {
        Device.tap(R.id.trim_done);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.merge_filename)).setText(name);
        // The positive button is the dialog's Ok.
        Device.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Waits for the job; the progress screen's List then opens My Studio on the Trim tab. */
    private static Trim trimTab() {
        assertTrue(Device.runUntil(() -> {
            // While the progress screen is on top, each poll taps List; the loop ends once My
            // Studio is on top.
            if (Device.top() instanceof AudioEdit_ProgressShowActivity) {
                Device.tap(R.id.ListBtn);
            }
            return Device.top() instanceof AudioEdit_SwapMainActivity;
        }, 60000));
        AudioEdit_SwapMainActivity studio = (AudioEdit_SwapMainActivity) Device.top();
        // My Studio must open on tab 0, and its first fragment is taken as the Trim tab.
        assertEquals(0, ((ViewPager) studio.findViewById(R.id.pager)).getCurrentItem());
        return (Trim) studio.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void trimsAnMp3FromTheMainScreenIntoTheTrimTab() throws Exception {
        pick("Music/a.mp3", 2000, 5000);
        save("Cut");
        String out = new File(trimmed, "Cut.mp3").getPath();
        assertEquals(out, trimTab().trimed_data.get(0).getSongPath());
        assertFalse(Device.running(TrimSegments.class));
        // Cutting 2000 to 5000 ms leaves 3 s (±0.1). Since the cut starts where the tone starts,
        // it is loud right after its start.
        assertEquals(3, seconds(out), 0.1);
        assertTrue(volume(out, 0.1) > -30);
    }

    /** A song that can no longer be read fails the trim: the progress screen closes and the service stops. */
    @Test
    public void aFailedTrimStopsItsService() throws Exception {
        pick("Music/a.mp3", 2000, 5000);
        // Overwrites the source after it was picked, so the job reads bytes that are not audio.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Music/a.mp3").toPath(), "not audio".getBytes());
        save("Cut");
        // Polls for up to 30 s for the progress screen to leave the top.
        assertTrue(Device.runUntil(() -> !(Device.top() instanceof AudioEdit_ProgressShowActivity), 30000));
        assertFalse(Device.running(TrimSegments.class));
    }

    /** From 0 servicestart sends "00:00:00.000", so TrimSegments copies the head with -t alone. */
    @Test
    public void startAtZeroKeepsTheHeadOfAWav() throws Exception {
        pick("Music/b.wav", 0, 3000);
        save("Head");
        String out = new File(trimmed, "Head.wav").getPath();
        assertEquals(out, trimTab().trimed_data.get(0).getSongPath());
        assertEquals(3, seconds(out), 0.1);
        // Starting at 0 keeps the silent head: quiet at 1 s, tone at 2.5 s.
        assertTrue(volume(out, 1) < -80);
        assertTrue(volume(out, 2.5) > -30);
        assertEquals("00:00:00.000", StaticVariableClass.getTimeFormate(0));
        // 3725042 ms is 1 h, 2 min, 5 s and 42 ms, so the hours, minutes and seconds are two
        // digits and the milliseconds three.
        assertEquals("01:02:05.042", StaticVariableClass.getTimeFormate(3725042));
    }

    @Test
    public void refusesAnEmptyOrDottedNameAndAsksBeforeReplacing() throws Exception {
        // The full 0 to 10000 ms range, so each save below can fail only on its name.
        Activity trim = pick("Music/a.mp3", 0, 10000);
        save("  ");
        assertEquals(trim.getString(R.string.filename_input_alert), ShadowToast.getTextOfLatestToast());
        save(".cut");
        assertEquals(trim.getString(R.string.filename_special_char_alert), ShadowToast.getTextOfLatestToast());
        trimmed.mkdirs();
        new File(trimmed, "Old.mp3").createNewFile();
        save("Old");
        Dialog replace = ShadowDialog.getLatestDialog();
        // Cancelling the replace question keeps the trim screen, and Old.mp3 stays the folder's
        // only file.
        Device.tap(replace.findViewById(R.id.cf_cancel));
        assertEquals(trim, Device.top());
        assertEquals(1, trimmed.list().length);
    }

    @Test
    public void aCancelledSongChoiceLeavesTheScreen() throws Exception {
        Device.boot(true);
        Device.song("Music/a.mp3", 10, "Alpha");
        Device.launch();
        Device.tap(R.id.trim);
        // Going back from the song picker returns to the main screen without writing anything.
        Device.top().onBackPressed();
        Device.settle();
        assertTrue(Device.top() instanceof AudioEdit_MainActivity);
        // The folder may be absent or empty; either shows that no output was written.
        assertTrue(!trimmed.exists() || trimmed.list().length == 0);
    }
}
