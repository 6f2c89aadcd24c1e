/*
 * Tests the tag editor flow. openTagScreen walks from the main screen through the first song's
 * option dialog into AudioEdit_MetaInputActivity. type fills its fields, and run executes a
 * command on the machine and returns its combined output. The first test lets the
 * ChangeAudioMetaData job finish, then inspects the output with ffprobe and on the Tag tab. The
 * second checks the rules on the title as a file name. The third reads the extras of the started
 * service intent without running it.
 */
package com.rensaro.mymusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import com.elvania.ffmpeg.AudioEdit_ProgressShowActivity;
import com.elvania.ffmpeg.ChangeAudioMetaData;
import com.rensaro.swipetab.TagEditor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Needs the NativeKit stand-in (build folder's native/) and the machine's ffmpeg and ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
    /**
     * Folder of tagged outputs. Each output is named by its title plus the song's extension, as in
     * "New Alpha.mp3".
     */
    private final String out = Environment.getExternalStorageDirectory() + "/MusicEditor/MetadataChanged/";

    /** Main screen -> Tag -> the first song's option -> Edit: the tag screen. */
    private static Activity openTagScreen() {
        Device.launch();
        Device.tap(R.id.metadata);
        AudioEdit_ListActivity list = (AudioEdit_ListActivity) Device.top();
        // Builds the first song's row from the adapter and taps its R.id.up view, which opens the
        // option dialog.
        Device.tap(list.audioAdapter.getView(0, null, list.audioList).findViewById(R.id.up));
        Device.tap(ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_edit));
        assertTrue(Device.top() instanceof AudioEdit_MetaInputActivity);
        return Device.top();
    }

    private static void type(Activity screen, int id, String text) { ((EditText) screen.findViewById(id)).setText(text); }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The "\\A" delimiter (start of input) makes next() return the whole stream as one token.
        // An empty output would make next() throw. The output is read before waitFor.
        String text = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
        p.waitFor();
        return text;
    }

    @Test
    public void tagsAnMp3FromTheMainScreenIntoTheTagTab() throws Exception {
        Device.boot(true);
        Device.song("Music/a.mp3", 4, "Alpha");
        Activity meta = openTagScreen();
        assertEquals("Alpha", ((EditText) meta.findViewById(R.id.meta_title)).getText().toString());
        type(meta, R.id.meta_title, "New Alpha");
        type(meta, R.id.meta_artist, "Ann");
        type(meta, R.id.meta_album, "Best of");
        type(meta, R.id.meta_year, "2001");
        Device.tap(R.id.meta_done);

        // Polls for up to 60 s for the progress screen with its upper layout visible, then checks
        // that the job's service has stopped.
        assertTrue(Device.runUntil(() -> Device.top() instanceof AudioEdit_ProgressShowActivity
                && Device.top().findViewById(R.id.progress_upper_layout).getVisibility() == View.VISIBLE, 60000));
        assertFalse(Device.running(ChangeAudioMetaData.class));
        // nw=1 drops section wrappers, so each format tag and each stream's codec prints as one
        // key=value line.
        String probe = run("ffprobe", "-v", "error", "-show_entries", "format_tags:stream=codec_name", "-of",
                "default=nw=1", out + "New Alpha.mp3");
        for (String line : new String[]{"TAG:title=New Alpha", "TAG:artist=Ann", "TAG:album=Best of", "TAG:date=2001",
                "codec_name=mp3", "codec_name=png"}) {
            assertTrue(probe, probe.contains(line));
        }
        // List opens My Studio on tab 3, where the tagged file must be the Tag tab's first entry.
        Device.tap(R.id.ListBtn);
        AppCompatActivity studio = (AppCompatActivity) Device.top();
        assertEquals(3, ((ViewPager) studio.findViewById(R.id.pager)).getCurrentItem());
        TagEditor tab = null;
        // Keeps the last TagEditor among the fragments; tab stays null if none is found.
        for (Fragment f : studio.getSupportFragmentManager().getFragments()) {
            tab = f instanceof TagEditor ? (TagEditor) f : tab;
        }
        assertEquals(out + "New Alpha.mp3", tab.tag_data.get(0).getSongPath());
    }

    /** The title names the output: empty or dot-first is refused, an existing output is asked about. */
    @Test
    public void titleIsCheckedAsAFileName() throws Exception {
        Device.boot(true);
        Device.song("Music/a.mp3", 4, "Alpha");
        Activity meta = openTagScreen();
        // A title of spaces only counts as empty.
        type(meta, R.id.meta_title, "  ");
        Device.tap(R.id.meta_done);
        assertEquals(meta.getString(R.string.filename_input_alert), ShadowToast.getTextOfLatestToast());
        // A title that starts with a dot is refused with its own message.
        type(meta, R.id.meta_title, ".hidden");
        Device.tap(R.id.meta_done);
        assertEquals(meta.getString(R.string.filename_special_char_alert), ShadowToast.getTextOfLatestToast());

        new File(out).mkdirs();
        new File(out + "Taken.mp3").createNewFile();
        type(meta, R.id.meta_title, "Taken");
        Device.tap(R.id.meta_done);
        // An existing output keeps the tag screen and asks first; Ok then starts the job with that
        // title.
        assertSame(meta, Device.top());
        ShadowDialog.getLatestDialog().findViewById(R.id.cf_ok).performClick();
        // peekNextStartedService reads the queued intent without removing it.
        assertEquals("Taken", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getStringExtra("title"));
    }

    /** The edited fields go out as servicestart reads them; tags the song lacks in MediaStore come from the file. */
    @Test
    public void sendsTheFieldsAndTheDefaultCover() throws Exception {
        Device.boot(true);
        File song = new File(Device.music(), "b.mp3");
        // ffmpeg writes a 4 s sine mp3 carrying genre, composer, track and disc tags, which must
        // then reach the job from the file itself.
        new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-f", "lavfi", "-i", "sine=duration=4", "-metadata", "title=Beta",
                "-metadata", "genre=Jazz", "-metadata", "composer=Carl", "-metadata", "track=4", "-metadata", "disc=2",
                "-y", song.getPath()).inheritIO().start().waitFor();
        Activity meta = openTagScreen();
        type(meta, R.id.meta_title, "Beta 2");
        type(meta, R.id.meta_artist, "Bo");
        type(meta, R.id.meta_album, "Second");
        type(meta, R.id.meta_year, "1999");
        // Clicked directly; only the service intent that this queues is checked.
        meta.findViewById(R.id.meta_done).performClick();

        Intent job = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("com.elvania.ffmpeg.servicestart", job.getComponent().getClassName());
        // Key names must match exactly as given. The cover is the path from
        // AudioEdit_MainActivity.getpnpath().
        String[][] extras = {{"flag", "changemetadata"}, {"audiopath", song.getPath()}, {"title", "Beta 2"},
                {"artistname", "Bo"}, {"albumname", "Second"}, {"genere", "Jazz"}, {"composer", "Carl"},
                {"year", "1999"}, {"track", "4"}, {"disk", "2"}, {"imageurl", AudioEdit_MainActivity.getpnpath()}};
        for (String[] e : extras) {
            assertEquals(e[0], e[1], job.getStringExtra(e[0]));
        }
        byte[] cover = Files.readAllBytes(new File(AudioEdit_MainActivity.getpnpath()).toPath());
        // Bytes 1 to 3 of a PNG signature are the ASCII letters "PNG".
        assertEquals("PNG", new String(cover, 1, 3, "US-ASCII"));
    }
}
