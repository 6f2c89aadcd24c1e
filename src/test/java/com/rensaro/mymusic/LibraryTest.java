/*
 * Drives the library screens through Device, reading lists by the texts their rows show and
 * tapping rows by one whole text. Each test creates songs on the device storage, launches the app
 * and taps through a job's entry screen. A pick for conversion is checked through the default name
 * in the convert dialog, which is then cancelled. The storage test steers the permission answers
 * with Device.answer and reads the outgoing intents from Device.outside.
 */
package com.rensaro.mymusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensaro.NewFilePicker.NewFilePicker;
import com.rensaro.mymusic.SplitAudio.AudioEdit_SpliteAudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The library every job starts from: list, search, the two pickers, scan, the storage gate. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** Each row of a list on the screen in front, as the texts it shows: "|name|path|3|". */
    private static List<String> rows(int listId) {
        // Rows are built fresh with a null convert view, so each one is the adapter's view for
        // that position, not a view recycled by the list.
        ListView list = Device.top().findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add("|" + texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String texts(View v) {
        // Walks depth first: a TextView adds its text and a bar, and other views add only their
        // children's texts, so the layout order sets the order in the string.
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private static void tapRow(int listId, String text) {
        List<String> rows = rows(listId);
        for (int i = 0; i < rows.size(); i++) {
            // Matching on "|text|" takes one whole text, so "Music" does not match a row showing
            // "Music2"; the first matching row wins.
            if (rows.get(i).contains("|" + text + "|")) {
                ((ListView) Device.top().findViewById(listId)).performItemClick(null, i, i);
                Device.settle();
                return;
            }
        }
        // The failure message lists every row, which makes a wrong text easy to spot.
        fail("no row " + text + " in " + rows);
    }

    /** The convert dialog a picked song opens in convert mode: its default name; then Cancel. */
    private static String convertDialogName() {
        AlertDialog d = (AlertDialog) Screens.dialog();
        String name = ((EditText) d.findViewById(R.id.cf_filename)).getText().toString();
        // Cancelling leaves the list screen with no dialog in the way of the next step.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.settle();
        return name;
    }

    @Test
    public void listSearchBothPickersAndScanAll() throws Exception {
        Device.boot(true);
        Device.song("Music/alpha.mp3", 1, "Alpha");
        Device.song("Music/alto.mp3", 1, "Alto");
        Device.song("Music/beta.wav", 1, "Beta");
        Device.song("Download/gamma.mp3", 1, "Gamma");
        Device.song("Download/delta.m4a", 1, "Delta");
        // A file with a song's extension but no audio is not listed, so the five real songs give
        // five rows.
        Files.write(new File(Device.music(), "notes.mp3").toPath(), "not a song".getBytes());
        Device.launch();
        Device.tap(R.id.convert_formate);
        Activity list = Device.top();
        assertEquals(5, rows(R.id.galleryListview).size());

        ((EditText) list.findViewById(R.id.search_song)).setText("al");
        // The list updates after the text change, so the test waits for two rows: "al" matches
        // Alpha and Alto.
        assertTrue(Device.runUntil(() -> ((ListView) list.findViewById(R.id.galleryListview)).getCount() == 2, 10000));
        String found = rows(R.id.galleryListview).toString();
        assertTrue(found, found.contains("|Alpha|") && found.contains("|Alto|"));
        // "b" typed while "g" is searched is searched next; the list shown meanwhile stays as it is
        ListView songs = list.findViewById(R.id.galleryListview);
        ListAdapter shown = songs.getAdapter();
        EditText search = list.findViewById(R.id.search_song);
        search.setText("g");
        new Handler(Looper.getMainLooper()).post(() -> search.setText("b"));
        assertTrue(Device.runUntil(() -> rows(R.id.galleryListview).toString().contains("|Beta|"), 10000));
        // The new result arrives in a new adapter: the list holds 1 row, while the adapter
        // captured before still counts the 2 "al" rows.
        assertEquals(1, songs.getCount());
        assertEquals(2, shown.getCount());

        Device.tap(R.id.btn_file_browser);
        assertTrue(Device.top() instanceof NewFilePicker);
        String folders = rows(R.id.file_picker_listview).toString();
        assertEquals(2, rows(R.id.file_picker_listview).size());
        // Music counts 3 songs, because notes.mp3 is left out, and Download counts 2. The [^,]*
        // keeps each match inside one row, since the rows are joined with ", ".
        assertTrue(folders, folders.matches(".*\\|Music\\|[^,]*\\|3\\|.*") && folders.matches(".*\\|Download\\|[^,]*\\|2\\|.*"));
        tapRow(R.id.file_picker_listview, "Download");
        // The second level shows the two songs of the chosen folder.
        assertEquals(2, rows(R.id.file_picher_second_level).size());
        tapRow(R.id.file_picher_second_level, "Gamma");
        // A picked song returns to the same list screen, which opens the convert dialog named
        // after the title plus " FormateConversion".
        assertSame(list, Device.top());
        assertEquals("Gamma FormateConversion", convertDialogName());

        Device.tap(R.id.browse_file);
        // The browser is walked folder by folder, through emulated and then Music.
        tapRow(R.id.file_listview, "emulated");
        tapRow(R.id.file_listview, "Music");
        tapRow(R.id.file_listview, "notes.mp3");
        // Picking a file that is not audio only shows the corrupted-file toast, and the browser
        // stays open for the next tap.
        assertEquals(list.getString(R.string.crrupted_file_msg), ShadowToast.getTextOfLatestToast());
        tapRow(R.id.file_listview, "beta.wav");
        assertSame(list, Device.top());
        assertEquals("Beta FormateConversion", convertDialogName());
        // a song made after the list was read is looked up from its file
        Device.song("Music/late.mp3", 1, "Late");
        Device.tap(R.id.browse_file);
        tapRow(R.id.file_listview, "emulated");
        tapRow(R.id.file_listview, "Music");
        tapRow(R.id.file_listview, "late.mp3");
        assertEquals("Late FormateConversion", convertDialogName());

        Device.tap(R.id.scan_all_song);
        Activity scan = Device.top();
        assertTrue(scan instanceof AudioEdit_TransparentActivity);
        // The scan screen counts up to 100% and then shows the done text; its OK returns to the
        // same list.
        assertTrue(Device.runUntil(() -> "100%".equals(((TextView) scan.findViewById(R.id.scan_percent)).getText().toString()), 30000));
        assertEquals(scan.getString(R.string.scanning_done_text), ((TextView) scan.findViewById(R.id.scanning_textview)).getText().toString());
        Device.tap(R.id.scan_ok_cancel);
        assertSame(list, Device.top());
    }

    @Test
    public void scanAllEndsWithNoSongs() throws Exception {
        Device.boot(true);
        Device.launch();
        Device.tap(R.id.convert_formate);
        Device.tap(R.id.scan_all_song);
        Activity scan = Device.top();
        assertTrue(scan instanceof AudioEdit_TransparentActivity);
        // With no songs the done text still appears, and OK then finishes the scan screen.
        assertTrue(Device.runUntil(() -> scan.getString(R.string.scanning_done_text).equals(
                ((TextView) scan.findViewById(R.id.scanning_textview)).getText().toString()), 10000));
        Device.tap(R.id.scan_ok_cancel);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void splitOpensASongPickedWithBrowse() throws Exception {
        Device.boot(true);
        Device.song("Music/alpha.mp3", 1, "Alpha");
        File gamma = Device.song("Download/gamma.mp3", 3, "Gamma");
        Device.launch();
        // Split's entry screen uses the same browser, and the chosen file goes to the split screen
        // as the "path" extra.
        Device.tap(R.id.split_liner);
        Device.tap(R.id.browse_file);
        tapRow(R.id.file_listview, "emulated");
        tapRow(R.id.file_listview, "Download");
        tapRow(R.id.file_listview, "gamma.mp3");
        assertTrue(Device.top() instanceof AudioEdit_SpliteAudioActivity);
        assertEquals(gamma.getPath(), Device.top().getIntent().getStringExtra("path"));
    }

    @Test
    public void refusedStorageAsksAgainThenOffersTheSettings() throws Exception {
        GetterSetterForPermissions.getInstance().setNeverAskAgain(false); // as in a fresh process
        // Booted with boot(false); tapping a job then asks for storage and gets the answer set
        // next.
        Device.boot(false);
        Activity main = Device.launch();
        Device.answer = Device.Answer.DENY;
        Device.tap(R.id.mixing);
        // A denial keeps the main screen in front and records the request.
        assertSame(main, Device.top());
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();

        // The first denial brings up a dialog whose OK asks again; this time the answer is
        // never-ask-again.
        AlertDialog again = (AlertDialog) Screens.dialog();
        Device.answer = Device.Answer.DENY_ALWAYS;
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertNotSame(first, shadowOf(main).getLastRequestedPermission());

        // After never-ask-again, a different dialog offers the app's settings page.
        AlertDialog settings = (AlertDialog) Screens.dialog();
        assertNotSame(again, settings);
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        Intent out = Device.outside.get(Device.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, out.getAction());
        // The outgoing intent opens this app's details page in the system settings.
        assertEquals("package:" + main.getPackageName(), out.getDataString());

        // Cleared so that the next outgoing intent is at index 0.
        Device.outside.clear();
        // Once never-ask-again is recorded, a later job tap leads to the settings offer, and its
        // OK opens the settings page directly.
        Device.tap(R.id.split_liner);
        ((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Device.outside.get(0).getAction());
        // Opening the settings leaves the main screen in front.
        assertSame(main, Device.top());
    }
}
