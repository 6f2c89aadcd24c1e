/*
 * Covers format conversion end to end. This includes the UI path through the naming dialog and the
 * progress screen, and the convertAudioFormat worker started on its own. It also covers
 * servicestart's reading of the ffmpeg progress file and the cleanup after a failed run. Device
 * drives the app, and Probe reads fields such as codec_name and bit_rate from the finished files.
 */
package com.rensaro.mymusic;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvania.ffmpeg.AudioEdit_ProgressShowActivity;
import com.elvania.ffmpeg.Settings;
import com.elvania.ffmpeg.convertAudioFormat;
import com.elvania.ffmpeg.progressService;
import com.elvania.ffmpeg.servicestart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import device.Device;
import device.Probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    /**
     * Opens the convert list, picks a song by its title, types the name, chooses the format by its
     * spinner position and presses OK. Position 3 yields an .m4a file, as the first test shows.
     */
    private static void convert(String song, String name, int format) {
        Device.tap(R.id.convert_formate);
        Screens.tapSong(song);
        Dialog d = Screens.dialog();
        ((EditText) d.findViewById(R.id.cf_filename)).setText(name);
        ((Spinner) d.findViewById(R.id.spinner1)).setSelection(format);
        // A Spinner reports a new selection through a posted callback, so the queue is run before
        // OK reads the format.
        Device.settle();
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /** Runs the worker alone on a song and returns what ffprobe reads of its output. */
    private static Map<String, String> convertAlone(Application app, File song, String output) {
        // The flag is set to 1 first, so the wait below can tell when this run ends with 2.
        Settings.getSettings(app).SetSuccessFlagVideo(1);
        // The output sits beside the song; only its extension differs between the calls below.
        String out = new File(song.getParentFile(), output).getPath();
        app.startService(new Intent(app, convertAudioFormat.class).putExtra("audiopath", song.getPath())
                .putExtra("outputpath", out).putExtra("song_title", "t"));
        // Fails unless the worker sets the flag to 2 within the 30000 bound.
        assertTrue(Device.runUntil(() -> Settings.getSettings(app).getSuccessFlagVideo() == 2, 30000));
        return Probe.read(out);
    }

    @Test
    public void convertsASongAndListsItOnTheConvertTab() throws Exception {
        Device.boot(true);
        File wav = Device.song("Music/b.wav", 3, "Wave");
        Device.launch();

        // Position 3 chooses m4a, and the job then brings up the progress screen.
        convert("Wave", "wave m4a", 3);
        assertTrue(Device.top() instanceof AudioEdit_ProgressShowActivity);
        Screens.listAfterJob();
        // The worker must have stopped by the time the list is back.
        assertFalse(Device.running(convertAudioFormat.class));

        String out = new File(Device.music().getParentFile(), "MusicEditor/Format Conversion/wave m4a.m4a").getAbsolutePath();
        assertEquals("aac", Probe.read(out).get("codec_name"));
        // The converted file keeps the source's length within 100 ms.
        assertEquals(Probe.durationMs(wav.getPath()), Probe.durationMs(out), 100);
        // The new file must be listed on studio tab 4.
        assertTrue(Screens.studioTab(4).contains(out));
    }

    @Test
    public void aNameIsRefusedWhenEmptyAndAnExistingOneAsksFirst() throws Exception {
        Device.boot(true);
        Device.song("Music/a.mp3", 1, "Tune");
        Device.song("MusicEditor/Format Conversion/old.mp3", 1, "Old");
        Device.launch();

        // A name of one space counts as empty: the input toast shows and the list screen stays in
        // front.
        convert("Tune", " ", 0);
        assertEquals(Device.top().getString(R.string.filename_input_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(Device.top() instanceof AudioEdit_ListActivity);

        Screens.tapSong("Tune");
        Dialog d = Screens.dialog();
        ((EditText) d.findViewById(R.id.cf_filename)).setText("old");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        // old.mp3 already exists in Format Conversion, so OK opens the overwrite confirmation with
        // its cf_ok button instead of converting.
        assertTrue(Screens.dialog().findViewById(R.id.cf_ok) != null);
        assertTrue(Device.top() instanceof AudioEdit_ListActivity);
    }

    @Test
    public void theOutputFormatPicksTheEncoder() throws Exception {
        Application app = Device.boot(true);
        // The extra ffmpeg arguments give this song a 192k bit rate, well above that of the plain
        // song.
        File rich = Device.song("Music/rich.mp3", 2, "Rich", "-b:a", "192k");
        File plain = Device.song("Music/plain.mp3", 2, "Plain");

        int richRate = Integer.parseInt(convertAlone(app, rich, "rich.m4a").get("bit_rate"));
        Map<String, String> capped = convertAlone(app, plain, "plain.m4a");
        assertEquals("aac", capped.get("codec_name"));
        // The bit rate of an m4a output follows its source, so the 192k song must come out more
        // than 1.5 times richer than the plain one.
        assertTrue(richRate + " against " + capped.get("bit_rate"), richRate > 1.5 * Integer.parseInt(capped.get("bit_rate")));
        // An .aac name also gets AAC audio, while a .wav name gets MP3 audio.
        assertEquals("aac", convertAlone(app, plain, "plain.aac").get("codec_name"));
        assertEquals("mp3", convertAlone(app, rich, "rich.wav").get("codec_name"));
    }

    @Test
    public void progressIsReadFromFfmpegsProgressFile() throws Exception {
        Device.boot(true);
        File file = new File(servicestart.getAudioProgressfromTextFile());
        // servicestart keeps the completion flag and TotalTime in static fields, so both are set
        // before each read.
        servicestart.flag_complete = false;
        progressService.TotalTime = "10000";

        // out_time_ms counts microseconds. The last value, 5000000, is 5000 ms of the 10000 ms
        // total, which is 50%.
        Files.write(file.toPath(), "out_time_ms=2500000\nprogress=continue\nout_time_ms=5000000\nprogress=continue\n".getBytes());
        servicestart.readFile(file.getPath());
        assertEquals(50.0, servicestart.progresscal(), 0.01);
        // readFile empties the file after reading it, so the next read sees only new lines.
        assertEquals(0, file.length());
        assertFalse(servicestart.flag_complete);

        // progress=end marks the job complete, and 10000000 µs is all 10000 ms, which is 100%.
        Files.write(file.toPath(), "out_time_ms=10000000\nprogress=end\n".getBytes());
        servicestart.readFile(file.getPath());
        assertEquals(100.0, servicestart.progresscal(), 0.01);
        assertTrue(servicestart.flag_complete);

        // With no total time the progress is 0.
        progressService.TotalTime = null;
        assertEquals(0.0, servicestart.progresscal(), 0);
    }

    @Test
    public void aFailedFfmpegRunClosesTheProgressScreen() throws Exception {
        Application app = Device.boot(true);
        File broken = new File(Device.music(), "broken.mp3");
        // A file that is not audio makes the ffmpeg run fail.
        Files.write(broken.toPath(), "not audio".getBytes());
        Device.launch();

        // Started the way the app starts a conversion: through servicestart with the
        // convertformate flag.
        app.startService(new Intent(app, servicestart.class).putExtra("flag", "convertformate")
                .putExtra("audiopath", broken.getPath()).putExtra("title", "broken").putExtra("formate", "mp3"));
        Device.step();
        Activity progress = Device.top();
        assertTrue(progress instanceof AudioEdit_ProgressShowActivity);
        File note = new File(Device.music().getParentFile(), "MusicEditor/AudEditor.txt");
        // The note is written after the progress screen is up, so its deletion below can only come
        // from that screen.
        Files.write(note.toPath(), "".getBytes());

        assertTrue(Device.runUntil(progress::isDestroyed, 30000));
        assertFalse(Device.running(convertAudioFormat.class));
        // The failed run still releases its wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the screen's own cleanup runs once it closes
        assertTrue(Device.runUntil(() -> !note.exists(), 5000));
        // No partial output is left behind in Format Conversion.
        assertFalse(new File(Device.music().getParentFile(), "MusicEditor/Format Conversion/broken.mp3").exists());
    }
}
