/*
 * Repeats Track's MediaStore reading for a second song list. TrackSong records can be built from a
 * cursor, but getItems returns Track objects and keeps only mp3 files at least three seconds long,
 * newest-added first. getItems stores its Context in the static context field, which getAlbumart
 * and the positional constructor then use. getRealPathFromURI repeats Track's lookup of a DATA
 * path by id.
 */
package com.rensaro.mymusic;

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

import java.util.ArrayList;

public class TrackSong {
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
    private long  id ;
    @Nullable
    private  String path;
    private String title, album, artist;
    /**
     * Package-private; set only by the positional constructor and returned by getSongCheak.
     */
    String song_ckeak;
    private Uri uri;
    private long albumId;
    private long artistId;
    private long duration;
    private int trackNo;
    /**
     * Assigned in getItems; until then it is null, so getAlbumart and the positional constructor
     * get no resolver.
     */
    static Context context;
    static int notification_stating_position=0;
    static int ringtonr_stating_position=0;
    static int alarm_stating_position=0;


    /**
     * Reads id, title and a URI string by column position, then resolves the path through
     * Track.getRealPathFromURI using this class's context. If TrackSong.getItems has not run, that
     * context is null, the lookup's catch swallows the failure and path becomes null.
     */
    public TrackSong(@NonNull Cursor cursor, String ck) {

        id = cursor.getLong(0);
        title = cursor.getString(1);
        path = cursor.getString(2);
        path = Track.getRealPathFromURI(context, Uri.parse(path),id);
        song_ckeak = ck;
    }

    /**
     * Reads every column by name and derives uri from the id, the same way Track's name-based
     * constructor does.
     */
    public TrackSong(@NonNull Cursor cursor) {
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
    }

    /**
     * Builds Track objects, not TrackSong ones, through Track's Cursor constructor using
     * Track.COLUMNS, with the flag set to false.
     */
    @NonNull
    public static ArrayList<Track> getItems(@NonNull Context context) {
        TrackSong.context = context;
        ArrayList<Track> items = new ArrayList<>();
        items.clear();
        context.getContentResolver();
        // loadInBackground runs the query on the calling thread, so this call blocks until the
        // cursor is ready.
        Cursor cursor = new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Track.COLUMNS, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC").loadInBackground();
        while (cursor.moveToNext()) {
            // Requires 3000 ms, three seconds, a stricter cut than the 100 ms used in
            // Track.getItems.
            if (cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) >= 3000) {
                Track track = new Track(cursor,false);
                String track_path = track.getSongPath();
                String extension = "";
                try {
                    // A null path makes this throw; the catch leaves extension empty, so the row
                    // is dropped below.
                    extension = track_path.trim().substring(track_path.trim().lastIndexOf(".") + 1, track_path.trim().length());
                } catch (Exception e) {
                }
                // The match is case-sensitive, so files ending in "MP3" are excluded.
                if (extension.equals("mp3")) {
                    items.add(track);
                }
            }
        }
        cursor.close();
        return items;

    }


    /**
     * Same lookup as Track.getRealPathFromURI: returns the DATA of the last row whose _ID equals
     * audio_id, or null on no match or any exception. The cursor is always closed.
     */
    public static String getRealPathFromURI(@NonNull Context context, @NonNull Uri contentUri,long audio_id) {
        Cursor cursor = null;
        String result = null;
        try {
            String[] proj = {MediaStore.Audio.Media.DATA,MediaStore.Audio.Media._ID};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            while (cursor.moveToNext()) {
                if(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)) == audio_id) {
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
     * Decodes the album art for album_id through the static context. It returns null when there is
     * no art or an Exception is thrown; an Error is not caught.
     */
    @Nullable
    public Bitmap getAlbumart(Long album_id)
    {
        Bitmap bm = null;
        try
        {
            final Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ParcelFileDescriptor pfd = context.getContentResolver()
                    .openFileDescriptor(uri, "r");

            if (pfd != null)
            {
                bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                pfd.close();
            }
        } catch (Exception e) {
        }
        return bm;
    }

}
