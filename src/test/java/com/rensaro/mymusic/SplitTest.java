/*
 * Drives the split screen end to end under Robolectric and checks the files written to
 * MusicEditor/Splitted by measuring their lengths with Probe. Songs are seeded through Device, and
 * the screens are walked with the Device and Screens helpers. The split point is set on the
 * screen's SeekBar. The first test splits a wav chosen from the toolbar picker and an mp3 chosen
 * from the list, then looks for all four parts on My Studio's split tab. The second test checks
 * three things: points near either end are refused, a run on a deleted song reports the ffmpeg
 * error, and finishing the activity ends its MediaPlayer.
 */
package com.rensaro.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import device.Device;
import device.Probe;

/** Needs the NativeKit stand-in and the machine's ffmpeg and ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class SplitTest {
    /**
     * Folder the split job writes to. ms() resolves part names against it, and a refused point
     * must leave it uncreated.
     */
    private final File splitted = new File(Environment.getExternalStorageDirectory(), "MusicEditor/Splitted");

    /** Done, then the dialog that tells the split is ready. */
    private static AlertDialog done() {
        Screens.tapShown(R.id.splite_done);
        // The split runs in the background, so this polls for up to 60 s for the finished dialog;
        // the cast below relies on this having returned true.
        assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 60000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private long ms(String name) {
        // Length of a part in ms as Probe measures it. Callers compare it with a tolerance because
        // encoded parts do not end exactly at the split point.
        return Probe.durationMs(new File(splitted, name).getPath());
    }

    /** A wav from the toolbar's picker at the default half, then an mp3 row at half - 1 s. */
    @Test
    public void splitsSongsFromThePickerAndTheListIntoTheSplitTab() throws Exception {
        Device.boot(true);
        Device.song("Music/a.mp3", 10, "Alpha");
        Device.song("Music/b.wav", 3, "Wave");
        Device.launch();
        Device.tap(R.id.split_liner);
        shadowOf(Device.top()).clickMenuItem(R.id.file_menu);
        Device.settle();
        shadowOf((ListView) Device.top().findViewById(R.id.file_picker_listview)).performItemClick(0);
        Device.settle();
        ListView songs = Device.top().findViewById(R.id.file_picher_second_level);
        // The picker's order of the two songs is not fixed here, so the row is chosen by title: 0
        // if the first item is Wave, otherwise 1.
        int wave = "Wave".equals(((Track) songs.getAdapter().getItem(0)).getSongTitle()) ? 0 : 1;
        shadowOf(songs).performItemClick(wave);
        Device.settle();
        // The negative button is taken for the wav so that the flow stays on the split screens;
        // the positive, My Studio button is used for the mp3 below.
        Device.tap(done().getButton(DialogInterface.BUTTON_NEGATIVE));
        // The 3 s wav split at its default middle gives 1500 ms on each side, within ±50 ms.
        assertEquals(1500, ms("Wave_1.wav"), 50);
        assertEquals(1500, ms("Wave_2.wav"), 50);

        Device.top().onBackPressed();
        Device.settle();
        Screens.tapSong("Alpha");
        SeekBar point = Device.top().findViewById(R.id.set_splite_durstion);
        ViewGroup screen = (ViewGroup) point.getParent();
        // The view right after the SeekBar in its parent is tapped. The next assertion shows that
        // it moves the point 1000 ms back from the middle: with a max of 10000 the point becomes
        // 5000 - 1000 = 4000.
        Device.tap(screen.getChildAt(screen.indexOfChild(point) + 1));
        assertEquals(point.getMax() / 2 - 1000, point.getProgress());
        Button studio = done().getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue("the dialog offers My Studio", studio.isShown());
        Device.tap(studio);
        // Splitting the 10 s song at 4000 ms leaves 4000 ms and 6000 ms parts, each within ±100
        // ms.
        assertEquals(4000, ms("Alpha_1.mp3"), 100);
        assertEquals(6000, ms("Alpha_2.mp3"), 100);

        // Paths listed on My Studio's tab index 6; each half from both runs must appear there.
        List<String> tab = Screens.studioTab(6);
        for (String name : new String[] {"Wave_1.wav", "Wave_2.wav", "Alpha_1.mp3", "Alpha_2.mp3"}) {
            assertTrue(name, tab.contains(new File(splitted, name).getPath()));
        }
    }

    @Test
    public void refusesAPointNearAnEndAndReportsAFailedRun() throws Exception {
        Device.boot(true);
        File song = Device.song("Music/a.mp3", 10, "Alpha");
        Device.launch();
        Device.tap(R.id.split_liner);
        Screens.tapSong("Alpha");
        SeekBar point = Device.top().findViewById(R.id.set_splite_durstion);
        // One point 50 ms after the start and one 50 ms before the max; each must raise the same
        // refusal toast.
        for (int at : new int[] {50, point.getMax() - 50}) {
            point.setProgress(at);
            Screens.tapShown(R.id.splite_done);
            assertEquals("Splite time should be Greater than zero and less than Audio duration.",
                    ShadowToast.getTextOfLatestToast());
        }
        // Neither refused point may have started a job that created the output folder.
        assertFalse(splitted.exists());

        // Deleting the loaded song lets 4000 ms pass the range check but makes the ffmpeg run
        // fail.
        song.delete();
        point.setProgress(4000);
        Screens.tapShown(R.id.splite_done);
        String error = Device.top().getString(R.string.ffmpeg_error_msg);
        // The failure arrives from the background job, so the error toast is polled for up to 60
        // s.
        assertTrue(Device.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 60000));
        // After a failed run the shared progress dialog must be closed.
        assertFalse(StaticVariableClass.progressDialog.isShowing());

        // closed by the system (not back or the toolbar), the screen still stops its preview
        Activity split = Device.top();
        // finish() closes the screen without back or the toolbar. The private mediaPlayer is then
        // read by reflection and must be in END, the state a MediaPlayer reaches after release().
        split.finish();
        Device.settle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(split, "mediaPlayer")).getState());
    }
}
