/*
 * Tests the app's merge feature through Robolectric, with real ffmpeg and ffprobe runs to check
 * the output. Songs are written to the simulated device, picked on the merge screen and named in
 * the dialog. The checks read either the resulting files or the intent the merge asks to start.
 * The static StaticVariableClass.merge_song_data list carries the chosen songs between screens, so
 * each test clears it first. way() and the replacing test fill it directly before building a fresh
 * merge activity.
 */
package com.rensaro.mymusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.elvania.ffmpeg.mergeAudiosamecodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import device.Device;
import device.Probe;

import static com.elvania.ffmpeg.FfmpegTool.make;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Needs the NativeKit stand-in and the machine's ffmpeg and ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    /**
     * Adds one song to the merge list by picking its row, by title, on the list screen the add
     * button opens.
     */
    private static void add(String title) {
        Device.tap(R.id.add_button);
        Screens.tapSong(title);
    }

    /** Merge, the name typed into the dialog (with the fade when asked), Ok. */
    private static void merge(Activity screen, String name, boolean fade) {
        screen.findViewById(R.id.merge_button).performClick();
        AlertDialog d = (AlertDialog) Screens.dialog();
        // The fade switch opens a second dialog, so getLatestDialog then returns that one, while d
        // still holds the name dialog.
        if (fade) {
            d.findViewById(R.id.merge_transition_layout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.fed_ok).performClick();
        }
        ((EditText) d.findViewById(R.id.merge_filename)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's posted work, such as starting the merge service, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String merged(String name) {
        // Outputs sit beside the Music folder, so "two.mp3" resolves to
        // <storage>/MusicEditor/Merged/two.mp3.
        return new File(Device.music().getParentFile(), "MusicEditor/Merged/" + name).getPath();
    }

    /** Main screen -> Merge: two mp3s are joined as they are, then an mp3 and a wav into an mp3. */
    @Test
    public void mergesFromTheMainScreen() throws Exception {
        Device.boot(true);
        StaticVariableClass.merge_song_data.clear();
        String a = Device.song("Music/a.mp3", 3, "Alpha").getPath(), b = Device.song("Music/b.mp3", 4, "Beta").getPath();
        String wav = Device.song("Music/w.wav", 2, "Wave").getPath();
        Device.launch();
        Device.tap(R.id.mearge);
        add("Alpha");
        // With a single song chosen, Merge is refused with a toast instead of a dialog.
        Device.tap(R.id.merge_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.merge_button_alert_when_click_without_selected),
                ShadowToast.getTextOfLatestToast());
        add("Wave");
        // The a+b duration check below relies on this click on row 1 taking Wave out of the list.
        shadowOf((ListView) Device.top().findViewById(R.id.merge_list_view)).performItemClick(1);
        add("Beta");
        // A name of only a space counts as empty and is refused with the filename toast.
        merge(Device.top(), " ", false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.filename_input_alert), ShadowToast.getTextOfLatestToast());
        merge(Device.top(), "two", false);
        Screens.listAfterJob();
        assertFalse(Device.running(mergeAudiosamecodec.class));
        // With 100 ms of tolerance, songs of 3 s and 4 s must give about 7000 ms.
        assertEquals(Probe.durationMs(a) + Probe.durationMs(b), Probe.durationMs(merged("two.mp3")), 100);

        Device.top().onBackPressed();
        Device.tap(R.id.mearge);
        add("Beta");
        // Clear empties the list, so Beta plays no part in this merge.
        Device.tap(R.id.clear_button);
        add("Alpha");
        add("Wave");
        merge(Device.top(), "mixed", false);
        Screens.listAfterJob();
        assertEquals(Probe.durationMs(a) + Probe.durationMs(wav), Probe.durationMs(merged("mixed.mp3")), 100);
        // An mp3 joined with a wav is re-encoded, and the output still carries the mp3 codec.
        assertEquals("mp3", Probe.read(merged("mixed.mp3")).get("codec_name"));
        assertTrue(Screens.studioTab(2).containsAll(Arrays.asList(merged("two.mp3"), merged("mixed.mp3"))));
    }

    /** The merge screen's Ok with songs already chosen; what it asks servicestart for. */
    private static Intent way(boolean fade, String... songs) {
        for (String song : songs) {
            StaticVariableClass.merge_song_data.add(StaticVariableClass.getTrackObjFromPath(song));
        }
        merge(Robolectric.buildActivity(AudioEdit_MergeActivity.class).setup().get(), "x", fade);
        // Returns the oldest started-service intent not yet read, which is the one this merge
        // asked for.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Replacing an existing output: a song whose rate cannot be read, and a quote in a path. */
    @Test
    public void replacingAnOutputTakesAnUnreadableSongAndAQuote() throws Exception {
        Device.boot(true);
        StaticVariableClass.merge_song_data.clear();
        String quoted = Device.song("Music/it's.mp3", 1, "Q").getPath(), a = Device.song("Music/a.mp3", 1, "A").getPath();
        File broken = new File(Device.music(), "broken.mp3");
        // Plain text bytes give a file whose sample rate cannot be read.
        Files.write(broken.toPath(), "not audio".getBytes());
        // An existing x.mp3 makes the merge named x ask to replace it, and cf_ok confirms.
        Device.song("MusicEditor/Merged/x.mp3", 1, "X");
        for (String[] songs : new String[][]{{quoted, a}, {a, broken.getPath()}}) {
            for (String song : songs) {
                StaticVariableClass.merge_song_data.add(StaticVariableClass.getTrackObjFromPath(song));
            }
            merge(Robolectric.buildActivity(AudioEdit_MergeActivity.class).setup().get(), "x", false);
            Screens.dialog().findViewById(R.id.cf_ok).performClick();
            Intent way = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("merge", way.getStringExtra("flag"));
            if (songs[0].equals(quoted)) {
                // In the concat list a quote is written as '\'' inside the quoted path, so
                // it's.mp3 becomes it'\''s.mp3.
                assertEquals("file '" + quoted.replace("'", "'\\''") + "'\nfile '" + a + "'\n",
                        new String(Files.readAllBytes(new File(way.getStringExtra("filepath")).toPath())));
            }
        }
    }

    /** Songs of one extension and sample rate without the fade are copied; anything else re-encoded. */
    @Test
    public void choosesTheWayByExtensionSampleRateAndFade() throws Exception {
        Device.boot(true);
        StaticVariableClass.merge_song_data.clear();
        String a = Device.song("Music/a.mp3", 1, "A").getPath(), b = Device.song("Music/b.mp3", 1, "B").getPath();
        // Same extension as a and b but at 22050 Hz, so only the sample rate differs.
        String low = make(Device.music() + "/low.mp3", "sine=duration=1:sample_rate=22050");
        String wav = Device.song("Music/w.wav", 1, "W").getPath();
        Intent same = way(false, a, b);
        assertEquals("merge", same.getStringExtra("flag"));
        // Copying without re-encoding passes a list file naming each song in order.
        assertEquals("file '" + a + "'\nfile '" + b + "'\n", new String(Files.readAllBytes(new File(same.getStringExtra("filepath")).toPath())));
        Intent faded = way(true, a, b);
        assertEquals("dmerge", faded.getStringExtra("flag"));
        assertEquals("1", faded.getStringExtra("transition"));
        // A sample-rate mismatch alone is enough to choose re-encoding.
        assertEquals("dmerge", way(false, a, low).getStringExtra("flag"));
        Intent other = way(false, wav, a);
        assertEquals("dmerge", other.getStringExtra("flag"));
        // When re-encoding, the songs are passed directly, in the order they were chosen.
        assertEquals(Arrays.asList(wav, a), other.getStringArrayListExtra("audiolist"));
    }
}
