/*
 * Tests My Studio, where each tab lists the files of one MusicEditor subfolder. The helpers build
 * on one another. openStudio enters from the main screen and selectTab switches tabs. list and row
 * read the shown tab's ListView. use taps a file's row and then the given items of the dialogs
 * that follow. sent returns the last intent that Device recorded as leaving the app. Each test
 * seeds files into the folders, then checks rows, play and share links with their grants, the
 * phone's and a contact's tones, and deletion from disk and MediaStore.
 */
package com.rensaro.mymusic;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensaro.swipetab.AudioEdit_SwapMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My Studio: the results of the jobs, and what the user does with each (needs the machine's ffmpeg). */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {

    /** Main screen -> My Studio. */
    private static void openStudio() {
        Device.launch();
        Device.tap(R.id.my_gallery);
        assertTrue(Device.top() instanceof AudioEdit_SwapMainActivity);
    }

    private static void selectTab(int tab) {
        ((TabLayout) Device.top().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Settling lets the pager swap in the new page before list() reads it.
        Device.settle();
    }

    /** The list of the open tab. */
    private static ListView list() {
        ViewPager pager = Device.top().findViewById(R.id.pager);
        // On a FragmentStatePagerAdapter, instantiateItem returns the fragment it already holds
        // for a position, so this yields the shown page rather than a new one.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.trimfile_list);
    }

    /** The text of the open tab's row: title, then type. */
    private static String row(int i) {
        // A fresh row is built from the adapter with no convertView, so its text can be read
        // whether or not the ListView has laid out rows.
        View v = list().getAdapter().getView(i, null, list());
        // Joined with one space; the type text carries its own separators, e.g. "Ex" + " " +
        // "AudioTrim  |  mp3".
        return ((TextView) v.findViewById(R.id.videoname)).getText() + " " + ((TextView) v.findViewById(R.id.videostype)).getText();
    }

    /** Taps the file's row on the open tab, then the given items of the dialogs that follow. */
    private static void use(File file, int... items) {
        int tab = ((ViewPager) Device.top().findViewById(R.id.pager)).getCurrentItem();
        // The file's index in the tab's path list is used as its row, so the list must show rows
        // in that same order.
        int row = Screens.studioTab(tab).indexOf(file.getPath());
        // Clicks by position and id alone, without a row view.
        list().performItemClick(null, row, row);
        Device.settle();
        for (int item : items) {
            // The dialog is looked up again for each item, because a tap can open the next dialog,
            // as "use as" does before its tone kinds.
            Device.tap(Screens.dialog().findViewById(item));
        }
    }

    private static String query(Uri uri, String column) {
        // try-with-resources closes the cursor. Only the first row's first column is read, and an
        // empty result gives null.
        try (Cursor c = Device.top().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The file behind a MediaStore uri. */
    private static String pathOf(Uri uri) {
        // A null uri (no default set) gives null, so the assertion reports a mismatch instead of
        // querying.
        return uri == null ? null : query(uri, MediaStore.Audio.Media.DATA);
    }

    /** The last intent the app sent to another app, unwrapped from the chooser. */
    private static Intent sent() {
        // The newest entry in Device.outside is the last one. A chooser is unwrapped to the intent
        // it carries, and any other intent is returned as it is.
        Intent sent = Device.outside.get(Device.outside.size() - 1);
        return Intent.ACTION_CHOOSER.equals(sent.getAction()) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
    }

    @Test
    public void listsTheResultsOfTwoJobsAndPlaysAndSharesOne() throws Exception {
        Device.boot(true);
        File trimmed = Device.song("MusicEditor/Trimmed/x.mp3", 2, "Ex");
        File converted = Device.song("MusicEditor/Format Conversion/y.wav", 2, "Why");
        openStudio();
        selectTab(0);
        assertEquals(Collections.singletonList(trimmed.getPath()), Screens.studioTab(0));
        // The Trim tab's row shows the title, the job label and the file type.
        assertEquals("Ex AudioTrim  |  mp3", row(0));
        selectTab(4);
        assertEquals(Collections.singletonList(converted.getPath()), Screens.studioTab(4));
        // The convert tab's row also shows the length, 00:00:02 for the 2 s song.
        assertEquals("Why AudioConvert  |  00:00:02  |  wav", row(0));

        // Expected content URI under the app's provider authority; the space in "Format
        // Conversion" is percent-encoded as %20.
        Uri link = Uri.parse("content://com.rensaro.mymusic.provider/external_files/MusicEditor/Format%20Conversion/y.wav");
        use(converted, R.id.trim_dialog_playall);
        assertEquals(Intent.ACTION_VIEW, sent().getAction());
        assertEquals(link, sent().getData());

        use(converted, R.id.trim_dialog_share);
        assertEquals(Intent.ACTION_SEND, sent().getAction());
        assertEquals(link, sent().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** On every tab, play and share hand the other app a content link that it may read. */
    @Test
    public void everyTabHandsOnAReadableContentLink() throws Exception {
        Device.boot(true);
        // The order matches the tab indexes 0 to 6, so tab i is checked against folder i.
        String[] folders = {"Trimmed", "Mixed", "Merged", "MetadataChanged", "Format Conversion", "Omited", "Splitted"};
        File[] files = new File[folders.length];
        for (int tab = 0; tab < folders.length; tab++) {
            files[tab] = Device.song("MusicEditor/" + folders[tab] + "/z.mp3", 3, "Zed");
        }
        openStudio();
        // A mask of both grant flags; each intent must carry the read grant and not the write
        // grant.
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        for (int tab = 0; tab < folders.length; tab++) {
            selectTab(tab);
            use(files[tab], R.id.trim_dialog_playall);
            assertEquals(folders[tab], "content", sent().getData().getScheme());
            // Masking leaves only the read flag when the write flag is absent.
            assertEquals(folders[tab], Intent.FLAG_GRANT_READ_URI_PERMISSION, sent().getFlags() & grants);
            use(files[tab], R.id.trim_dialog_share);
            assertEquals(folders[tab], "content", ((Uri) sent().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
            assertEquals(folders[tab], Intent.FLAG_GRANT_READ_URI_PERMISSION, sent().getFlags() & grants);
        }
    }

    /** setAudioType's codes 3, 2, 1 through "use as", then a contact's ringtone through the contact picker. */
    @Test
    public void makesFilesThePhonesRingtoneNotificationAlarmAndAContactsRingtone() throws Exception {
        Device.boot(true);
        // All three files are in Mixed, which is tab 1.
        File[] tones = {Device.song("MusicEditor/Mixed/r.mp3", 2, "Ring"), Device.song("MusicEditor/Mixed/n.mp3", 2, "Note"),
                Device.song("MusicEditor/Mixed/a.mp3", 2, "Alarm")};
        int[] items = {R.id.useas_ringtone, R.id.useas_notification, R.id.useas_alarmtone};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        openStudio();
        selectTab(1);
        for (int i = 0; i < 3; i++) {
            // Each pass opens "use as" on one file and picks one kind, so file i becomes kind i.
            use(tones[i], R.id.trim_dialog_useas, items[i]);
        }
        for (int i = 0; i < 3; i++) {
            // Each default tone URI is resolved through MediaStore's DATA column back to a file
            // path.
            assertEquals(tones[i].getPath(), pathOf(RingtoneManager.getActualDefaultRingtoneUri(Device.top(), types[i])));
        }

        // The contact item goes through the contact picker; afterwards CUSTOM_RINGTONE is read for
        // contact 1.
        use(tones[1], R.id.trim_dialog_contact);
        String custom = query(Uri.parse("content://com.android.contacts/contacts/1"), ContactsContract.Contacts.CUSTOM_RINGTONE);
        // The contact's tone is stored as a URI string, which must resolve to the Note file.
        assertEquals(tones[1].getPath(), pathOf(Uri.parse(custom)));
    }

    @Test
    public void deleteRemovesOneFileAndDeleteAllEmptiesTheTab() throws Exception {
        Device.boot(true);
        File a = Device.song("MusicEditor/Merged/a.mp3", 2, "A");
        File b = Device.song("MusicEditor/Merged/b.mp3", 2, "B");
        File c = Device.song("MusicEditor/Merged/c.mp3", 2, "C");
        openStudio();
        selectTab(2);
        // Delete needs its confirmation dialog's Ok before b is removed.
        use(b, R.id.trim_dialog_delete, R.id.cf_ok);
        assertFalse(b.exists());
        assertTrue(a.exists() && c.exists());
        // Sorted because the tab's row order is not what is checked here.
        assertEquals(Arrays.asList(a.getPath(), c.getPath()), sorted(Screens.studioTab(2)));
        // MediaStore rows whose path lies in Merged. Two rows after one deletion show that delete
        // also removes the file's MediaStore entry.
        try (Cursor rows = Device.top().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + " like ?", new String[]{"%MusicEditor/Merged/%"}, null)) {
            assertEquals(2, rows.getCount());
        }

        // Delete-all is reached from a's row but removes every file on the tab, c included.
        use(a, R.id.trim_dialog_deleteall, R.id.cf_ok);
        assertEquals(Collections.emptyList(), Screens.studioTab(2));
        assertFalse(a.exists() || c.exists());
    }

    private static List<String> sorted(List<String> paths) {
        // Sorts the given list in place and returns it.
        Collections.sort(paths);
        return paths;
    }
}
