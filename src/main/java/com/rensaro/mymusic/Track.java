/*
 * Builds Track records from the device's external MediaStore audio table and offers queries over
 * it: the whole library, song counts per folder, and the songs in one folder. Most queries use the
 * COLUMNS projection, sort newest-added first and read each row through the name-based Cursor
 * constructor. The three song-list queries also drop rows shorter than 100 ms. getItems stores its
 * Context in the static context field, which getAlbumart and the positional constructor then use,
 * so getItems has to run before either. A fourth constructor stores only an arbitrary object and a
 * flag, leaving every song field at its default.
 */
package com.rensaro.mymusic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Track {
    /**
     * Projection shared by the queries here and by TrackSong.getItems. The name-based Cursor
     * constructor does not care about column order, but the positional constructor reads columns
     * by index.
     */
    public static final String[] COLUMNS = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK
    };
    private long id;

    @Nullable
    private String path;
    /**
     * song_ckeak is set only by the positional constructor from its ck argument and is returned
     * unchanged by getSongCheak.
     */
    private String title, album, artist, song_ckeak;
    private Uri uri;
    private long albumId;
    private long artistId;
    private long duration;
    private int trackNo;
    /**
     * Shared by every Track. It is assigned in getItems and read by getAlbumart and the positional
     * constructor, so it is null until getItems has run.
     */
    static Context context;
    static int notification_stating_position = 0;
    static int ringtonr_stating_position = 0;
    static int alarm_stating_position = 0;
    /**
     * ob and check_ad_ornot hold the wrapped object and flag. The flag stays false unless a
     * constructor that takes a flag sets it.
     */
    private Object ob;
    private boolean check_ad_ornot = false;


    /**
     * Reads the first three columns by position: column 0 as the id, column 1 as the title, and
     * column 2 as a URI string. The URI string is then replaced by the DATA path found for this id
     * through getRealPathFromURI. That lookup uses the static context, and path ends up null if no
     * matching row is found. Album, artist and the other ids stay at their defaults, and uri stays
     * null.
     */
    public Track(@NonNull Cursor cursor, String ck, boolean flag) {

        id = cursor.getLong(0);
        title = cursor.getString(1);
        path = cursor.getString(2);
        path = getRealPathFromURI(context, Uri.parse(path), id);
        song_ckeak = ck;
        check_ad_ornot = flag;
    }

    /**
     * Builds a track from plain values. duration must be a decimal string, or Long.parseLong
     * throws NumberFormatException (also on null). albumId, artistId, trackNo and uri keep their
     * defaults.
     */
    public Track(long id, String path, String title, String album, String artist, String duration) {
        this.id = id;
        this.path = path;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.duration = Long.parseLong(duration);
    }

    /**
     * Reads each column by name, so the cursor's projection must include every entry of COLUMNS.
     * uri is derived from the id; for example, id 42 gives the external audio content URI ending
     * in /42.
     */
    public Track(@NonNull Cursor cursor, boolean flag) {
        id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
        duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        trackNo = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK));
        uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        check_ad_ornot = flag;
    }

    /**
     * Wraps an arbitrary object and flag. Every song field keeps its default, so getSongPath and
     * getSongUri return null for such a Track.
     */
    public Track(Object ob, boolean check_ad_ornot) {
        this.ob = ob;
        this.check_ad_ornot = check_ad_ornot;
    }

    /**
     * Loads the whole external audio library, newest first. It also keeps context in the static
     * field for later getAlbumart and positional-constructor calls.
     */
    public static ArrayList<Track> getItems(@NonNull Context context) {
        Track.context = context;
        ArrayList<Track> items = new ArrayList<>();
        items.clear();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                COLUMNS,
                null,
                null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");


        while (cursor.moveToNext()) {
            // Keeps only rows of at least 100 ms, since MediaStore DURATION is in milliseconds.
            if (cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) >= 100) {
                Track track = new Track(cursor, false);
                String track_path = track.getSongPath();
                // Takes the text after the last dot, so "/sdcard/Music/a.b.mp3" gives "mp3". With
                // no dot, lastIndexOf returns -1, so the whole trimmed path becomes the extension
                // and the row is kept.
                String extension = track_path.trim().substring(track_path.trim().lastIndexOf(".") + 1, track_path.trim().length());
                // The comparison is case-sensitive, so files ending in "OGG" or "M4V" still pass.
                if (!extension.equals("ogg") && !extension.equals("m4v")) {
                    items.add(track);
                }
            }
        }
        cursor.close();
        return items;

    }


    /**
     * Queries contentUri for DATA and _ID and scans every row, returning the DATA of the last row
     * whose _ID equals audio_id. It returns null when nothing matches or when any exception
     * occurs, such as a null cursor or a missing DATA column, because the catch swallows it. The
     * finally block closes the cursor whenever one was opened.
     */
    public static String getRealPathFromURI(@NonNull Context context, @NonNull Uri contentUri, long audio_id) {
        Cursor cursor = null;
        String result = null;
        try {
            String[] proj = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            while (cursor.moveToNext()) {
                if (cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)) == audio_id) {
                    result = cursor.getString(column_index);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public Object getObj() {
        return ob;
    }

    public boolean getFlag() {
        return check_ad_ornot;
    }

    public long getSongId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    @Nullable
    public String getSongPath() {
        return path;
    }


    public String getSongTitle() {
        return title;
    }

    public String getSongAlbum() {
        return album;
    }

    public String getSongArtist() {
        return artist;
    }

    public Uri getSongUri() {
        return uri;
    }

    public long getSongDuration() {
        return duration;
    }

    public int getSongTrackNo() {
        return trackNo;
    }

    public String getSongCheak() {
        return song_ckeak;
    }


    /**
     * Opens the album-art entry for album_id read-only through the static context and decodes it
     * with default options. It returns null when there is no art or when anything is thrown; Error
     * is caught too, so an OutOfMemoryError or a null album_id failing to unbox also yields null.
     */
    @Nullable
    public static Bitmap getAlbumart(Long album_id) {
        Bitmap bm = null;
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            ParcelFileDescriptor pfd = context.getContentResolver()
                    .openFileDescriptor(uri, "r");
            if (pfd != null) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, option);
                pfd.close();
            }
        } catch (Error | Exception ee) {

        }
        return bm;
    }


    /**
     * Counts tracks per parent directory across the whole library, with no duration or type
     * filter. For example, /sdcard/Music/a.mp3 and /sdcard/Music/b.ogg give {"/sdcard/Music": 2}.
     * A null cursor yields an empty map.
     */
    public static Map<String, Integer> getParentFileList(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Map<String, Integer> folderList = new HashMap();
        Cursor musiccursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        while (musiccursor != null && musiccursor.moveToNext()) {
            String path = musiccursor.getString(musiccursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            // Adds one to this parent's count, starting at 1 the first time the folder is seen.
            folderList.put(new File(path).getParent(),
                    folderList.containsKey(new File(path).getParent()) ?
                            folderList.get(new File(path).getParent()) + 1 : 1);
        }
        if (musiccursor != null) {
            musiccursor.close();
        }
        return folderList;
    }


    /**
     * Gives the same per-folder count but only for files whose extension is exactly lowercase
     * "mp3".
     */
    public static Map<String, Integer> getParentFileListForTag(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Map<String, Integer> folderList = new HashMap();
        Cursor musiccursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        while (musiccursor != null && musiccursor.moveToNext()) {
            String path = musiccursor.getString(musiccursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            String extension = "";
            // If taking the extension throws, for example on a null path, extension stays empty,
            // so the row is not counted.
            try {
                extension = path.trim().substring(path.trim().lastIndexOf(".") + 1, path.trim().length());
            } catch (Exception e) {
            }
            if (extension.equals("mp3")) {
                folderList.put(new File(path).getParent(),
                        folderList.containsKey(new File(path).getParent()) ?
                                folderList.get(new File(path).getParent()) + 1 : 1);
            }
        }
        if (musiccursor != null) {
            musiccursor.close();
        }
        return folderList;
    }


    /**
     * Lists the tracks directly inside path. The pattern "%path%" also matches files in
     * subfolders, or in folders whose names merely contain path, and SIZE > 0 excludes empty
     * files. The parent check further down narrows the result to direct children.
     */
    public static ArrayList<Track> getSongListFromPathForTag(Context context, String path) {

        ArrayList<Track> items = new ArrayList<>();

        String[] selectionArgs = {"%" + path + "%", "0"};
        // loadInBackground runs the query on the calling thread, so this call blocks until the
        // cursor is ready.
        Cursor cursor = new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS, MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.SIZE + " > ?", selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " DESC").loadInBackground();

        while (cursor.moveToNext()) {

            Track track = new Track(cursor, false);
            String track_path = track.getSongPath();
            String extension = "";
            try {
                extension = track_path.trim().substring(track_path.trim().lastIndexOf(".") + 1, track_path.trim().length());
            } catch (Exception e) {
            }

            // For example, path "/sdcard/Music" matches "/sdcard/Music/Old/x.mp3" in SQL, but its
            // parent "/sdcard/Music/Old" differs, so that file is dropped. The comparison ignores
            // case, and the row must also be at least 100 ms long.
            if (cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) >= 100 && (path.equalsIgnoreCase(new File(track.getSongPath()).getParent()))) {


                items.add(track);


            }
        }
        cursor.close();
        return items;
    }

    /**
     * Selects rows the same way as getSongListFromPathForTag, but each row is handled inside a try
     * block. A row that throws, for instance a null DATA path reaching new File, is logged and
     * skipped rather than ending the scan.
     */
    @NonNull
    public static ArrayList<Track> getSongListFromPath(Context context, String path) {

        ArrayList<Track> items = new ArrayList<>();

        String new_path = path + "%";
        // Builds the same "%path%" pattern in two steps.
        String[] selectionArgs = {"%" + new_path, "0"};

        Cursor cursor = new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS, MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.SIZE + " > ?", selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " DESC").loadInBackground();

        while (cursor.moveToNext()) {

            try {

                if (cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) >= 100) {
                    Track track = new Track(cursor, false);

                    if (path.equalsIgnoreCase(new File(track.getSongPath()).getParent())) {

                        items.add(track);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return items;
    }


}
