/*
 * Loads audio files saved under MusicEditor subfolders from the external MediaStore table into
 * TrackFile records. Each query matches DATA against "%MusicEditor/<name>%" with SIZE > 0, sorts
 * newest-added first and reads rows through the name-based Cursor constructor. getCreations
 * repeats this query for each name in folder and joins the results. Fields are public and set once
 * by a constructor; a second constructor instead wraps an arbitrary object with a flag.
 * getAlbumart reads art through the static context field.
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

public class TrackFile {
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
    public long id;
    /**
     * Read by getAlbumart, so it must hold a Context before that method is called.
     */
    static Context context;
     public String path,title, album, artist;
    public Uri uri;
    public long albumId,artistId,duration;
    public int trackNo;
    private Object ob;
    private boolean check_ad_ornot=false;

/**
 * Subfolder names under MusicEditor that getCreations searches, in this order; the returned list
 * follows the same order.
 */
@NonNull
public static String folder[]={"Trimmed","Merged","Mixed","MetadataChange","Formate Conversion","Recordings"};

    /**
     * Reads every column by name, so the cursor must contain all of COLUMNS. uri is built by
     * appending the id to the external audio content URI.
     */
    public TrackFile(@NonNull Cursor cursor) {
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
     * Wraps an arbitrary object and flag. All song fields keep their defaults, so path and uri are
     * null.
     */
    public TrackFile(Object ob, boolean flag) {
        this.ob = ob;
        this.check_ad_ornot = flag;
    }


    /**
     * Lists files of at least 100 ms whose path contains "MusicEditor/" followed by new_path.
     * Because the pattern ends with %, new_path "Mixed" also matches a sibling folder such as
     * "MixedOld", deeper subfolders, or a file whose name starts with "Mixed".
     */
    @NonNull
    public static ArrayList<TrackFile> getItems(Context context,String new_path) {

        ArrayList<TrackFile> items = new ArrayList<>();



        String folder_file=new_path+"%";
        String[] selectionArgs = {"%MusicEditor/"+folder_file, "0"};

         // loadInBackground runs the query on the calling thread, so this call blocks until it
         // finishes.
         Cursor cursor = new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS, MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.SIZE + " > ?", selectionArgs,MediaStore.Audio.Media.DATE_ADDED+" DESC").loadInBackground();

        while (cursor.moveToNext()) {

            // A row that throws while being read is logged and skipped instead of ending the loop.
            try {
                if(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) >=100) {
                    items.add(new TrackFile(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return items;

    }


    /**
     * Runs the same query as getItems but with no duration filter, so clips shorter than 100 ms
     * are included.
     */
    @NonNull
    public static ArrayList<TrackFile> getItems_trim(Context context,String new_path) {

        ArrayList<TrackFile> items = new ArrayList<>();


        String folder_file=new_path+"%";
        String[] selectionArgs = {"%MusicEditor/"+folder_file, "0"};

        Cursor cursor = new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS, MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.SIZE + " > ?", selectionArgs,MediaStore.Audio.Media.DATE_ADDED+" DESC").loadInBackground();

        while (cursor.moveToNext()) {

            try {
                items.add(new TrackFile(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return items;

    }


    /**
     * Runs one query per folder name and appends the results, so the list is grouped by folder in
     * folder order. Sorting is newest-first only within each group.
     */
    @NonNull
    public static ArrayList<TrackFile> getCreations(Context context) {

        ArrayList<TrackFile> items = new ArrayList<>();

        for(int i=0;i<folder.length;i++) {
            String path = folder[i] + "%";
            String[] selectionArgs = {"%MusicEditor/" + path, "0"};

            Cursor cursor = new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS, MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.SIZE + " > ?", selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " DESC").loadInBackground();

            while (cursor.moveToNext()) {
                if (cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) >= 100) {
                    items.add(new TrackFile(cursor));
                }
            }
            // Each cursor is closed before the next folder's query opens a new one.
            cursor.close();
        }

        return items;

    }




    public Object getObj() {
        return ob;
    }

    public boolean getFlag(){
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

    /**
     * Opens the album-art entry for album_id read-only through the static context and decodes it.
     * It returns null when there is no art or an Exception is thrown. Unlike Track.getAlbumart, it
     * does not catch Error, so an OutOfMemoryError propagates.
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
