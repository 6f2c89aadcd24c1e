package com.rensaro.mymusic;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.elvania.ffmpeg.servicestart;

public class UtilFunctions {

    /** The MediaStore album art of an album, as Track.getAlbumart reads it. */
    public static Uri getAlbumartUri(Context context, Long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /** A duration for display, HH:MM:SS. */
    public static String getDuration(long milliseconds) {
        return servicestart.getTimeForTrackFormat(milliseconds);
    }
}
