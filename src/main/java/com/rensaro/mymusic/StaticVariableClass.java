package com.rensaro.mymusic;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elvania.ffmpeg.CheckAudioCodecInsideVideo;
import com.elvania.ffmpeg.servicestart;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Process-wide state shared by the screens, and small helpers for files and ringtones.
 */
public class StaticVariableClass {

    /** The MediaStore library, filled by AudioEdit_MainActivity.load(). */
    @NonNull
    public static ArrayList<Track> origanal_data_main = new ArrayList<>();
    /** The songs chosen on the merge screen, in order. */
    @NonNull
    public static ArrayList<Track> merge_song_data = new ArrayList<>();
    public static short no_of_song = 0;
    /** The My Studio tab to open: 0 trim, 1 mix, 2 merged, 3 tag, 4 convert, 5 omit, 6 split. */
    public static int STUDIO_TAB_POSION = 0;
    @Nullable
    public static ProgressDialog progressDialog;

    /** HH:MM:SS.mmm, as ffmpeg takes it; 0 gives "00:00:00.000". */
    public static String getTimeFormate(long milliseconds) {
        return servicestart.getTimeFormate(milliseconds);
    }

    /** A part file MusicEditor/.Temp/<name>.<extension>; the folder is made if missing. */
    public static String getAudioPath(String name, String extension) {
        return CheckAudioCodecInsideVideo.getAudioPath(name, extension);
    }

    /** A Track for a file that is not in the scanned library, with its tags read from the file. */
    @NonNull
    public static Track getTrackObjFromPath(@NonNull String path) {
        File file = new File(path);
        String title = file.getName();
        if (title.lastIndexOf(".") > 0) {
            title = title.substring(0, title.lastIndexOf("."));
        }
        String album = null, artist = null, duration = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null) {
                title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            }
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Track(0, path, title, album, artist, duration == null ? "0" : duration);
    }

    /** The file's size in MB with two decimals, e.g. "1.25 MB". */
    @NonNull
    public static String audioFileSizeInMb(@NonNull File file) {
        return String.format(Locale.US, "%.2f MB", file.length() / (1024.0 * 1024.0));
    }

    /** Removes the file and its row in the external audio MediaStore. */
    public static void testDeleteFile(@NonNull Context context, @NonNull String path) {
        new File(path).delete();
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[]{path});
    }

    public static void scanMediaCard(@NonNull String path) {
        AudioEdit_MainActivity.scanMediaCard(path);
    }

    /**
     * Makes the file the phone's default alarm (code 1), notification (2) or ringtone (3) sound.
     * Returns false when the file is not in MediaStore or the setting is refused.
     */
    public static boolean setAudioType(@NonNull String path, int code, @NonNull Context context) {
        int type = code == 1 ? RingtoneManager.TYPE_ALARM
                : code == 2 ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE;
        try {
            Uri uri = getAudioContentUri(context, path);
            if (uri == null) {
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Makes the file the custom ringtone of the contact that the contact picker returned. */
    public static void setRingToneForContact(@NonNull String path, @NonNull Context context, @NonNull Uri contact) {
        Uri uri = getAudioContentUri(context, path);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri == null ? Uri.fromFile(new File(path)).toString() : uri.toString());
        context.getContentResolver().update(contact, values, null, null);
    }

    @Nullable
    private static Uri getAudioContentUri(@NonNull Context context, @NonNull String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{path}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
