package com.rensaro.mymusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvania.ffmpeg.servicestart;

import java.io.File;

public class UtilFunctions {

    /** The MediaStore album art of an album, as Track.getAlbumart reads it. */
    public static Uri getAlbumartUri(Context context, Long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * The link another app is handed for a file: from Android 7 a file link may not leave the app,
     * so FileProvider's content link; the intent must grant read permission on it.
     */
    public static Uri contentLink(Context context, File file) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(context, "com.rensaro.mymusic.provider", file) : Uri.fromFile(file);
    }

    /** A duration for display, HH:MM:SS. */
    public static String getDuration(long milliseconds) {
        return servicestart.getTimeForTrackFormat(milliseconds);
    }

    /**
     * The name check of the trim and tag screens: an empty name or one starting with a dot is
     * refused with a toast, and a name that already stands in MusicEditor/<folder> needs a second
     * confirmation; then save runs.
     */
    public static void saveUnderName(Activity activity, String folder, String name, final Runnable save) {
        if (name.length() <= 0) {
            Toast.makeText(activity, R.string.filename_input_alert, Toast.LENGTH_SHORT).show();
        } else if (name.charAt(0) == '.') {
            Toast.makeText(activity, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
        } else if (AudioEdit_MainActivity.cheakFileExist(folder, name)) {
            final Dialog dialog1 = new Dialog(activity, R.style.CustomStyle);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.alert);
            Button no = (Button) dialog1.findViewById(R.id.cf_cancel);
            Button yes = (Button) dialog1.findViewById(R.id.cf_ok);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog1.dismiss();
                    save.run();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog1.dismiss();
                }
            });
            dialog1.show();
        } else {
            save.run();
        }
    }
}
