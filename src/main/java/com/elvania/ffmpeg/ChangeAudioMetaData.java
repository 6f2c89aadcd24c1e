/*
 * Rewrites an audio file's tags and embeds a cover image through an ffmpeg-style NativeKit command
 * on a background thread. ChangeMetadata first measures the input's duration for progressService.
 * It then runs the command and reports flag 2 or 3 to SucessFlagGetService before stopping this
 * service.
 */
package com.elvania.ffmpeg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.NonNull;

public class ChangeAudioMetaData extends Service {

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {

        // A missing extra yields null, which string concatenation turns into text such as
        // "title=null" in the command.
        String albumname = intent.getStringExtra("albumname");
        String title = intent.getStringExtra("title");
        String artistname = intent.getStringExtra("artistname");
        String audiopath = intent.getStringExtra("audiopath");
        String imageurl = intent.getStringExtra("imageurl");
        String outputpath = intent.getStringExtra("outputpath");
        String composer = intent.getStringExtra("composer");
        String genere = intent.getStringExtra("genere");
        String year = intent.getStringExtra("year");
        String disk = intent.getStringExtra("disk");
        String track = intent.getStringExtra("track");

        ChangeMetadata(audiopath, imageurl, title, artistname, albumname, composer, outputpath, genere, year, this, track, disk);
        // START_NOT_STICKY: if the process is killed, the service is not recreated without a new
        // start request.
        return Service.START_NOT_STICKY;
    }

    public static void ChangeMetadata(final String audiopath, final String imageurl, final String title, final String artist, final String album, final String composer, final String outputpath,
                                      final String genre, final String date, @NonNull Context context, final String track, final String disc) {
        // Stays null if both duration probes throw, and null is then sent as "totaltime".
        String mediaLengthInMilliseconds = null;
        try {
            MediaMetadataRetriever mp = new MediaMetadataRetriever();
            mp.setDataSource(audiopath);
            mediaLengthInMilliseconds = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mp.release();
            // Fallback when the retriever gives no duration: a MediaPlayer is prepared
            // synchronously and muted before start so the probe makes no sound.
            if (mediaLengthInMilliseconds == null) {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(audiopath);
                player.prepare();
                player.setVolume(0, 0);
                player.start();
                // getDuration's int milliseconds become text by concatenation, e.g. 215000 becomes
                // "215000", matching the retriever's string form.
                mediaLengthInMilliseconds = player.getDuration() + "";
                try {
                    player.stop();
                    player.release();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        Intent intent = new Intent(context, progressService.class);
        intent.putExtra("totaltime", mediaLengthInMilliseconds);
        context.startService(intent);
        // Target of ffmpeg's -progress option, which writes periodic progress reports there.
        final String progress = servicestart.getAudioProgressfromTextFile();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // "-c copy" copies streams without re-encoding, and the two -map options keep the
                // first stream of each input. -id3v2_version 3 writes ID3v2.3 tags,
                // "-metadata:s:v" labels the image stream as the front cover, and -y overwrites
                // outputpath.
                boolean ReturnValue = NativeKit.getInstance().process(new String[]
                        {
                                "-progress", progress,
                                "-i", audiopath,
                                "-i", imageurl,
                                "-c","copy",
                                "-map", "0:0",
                                "-map", "1:0",
                                "-id3v2_version", "3",
                                "-metadata", "title=" + title,
                                "-metadata", "artist=" + artist,
                                "-metadata", "album=" + album,
                                "-metadata", "genre=" + genre,
                                "-metadata", "composer=" + composer,
                                "-metadata", "date=" + date,
                                "-metadata", "track=" + track,
                                "-metadata", "disc=" + disc,
                                "-metadata:s:v", "comment=Cover (Front)",
                                "-y",
                                outputpath
                        });
                // Both branches stop the service; only the flag differs, 2 for a true result and 3
                // for false.
                if (ReturnValue) {
                    GiveFlagValueForCal(context, 2);
                    stopservice_self(context);
                } else {
                    GiveFlagValueForCal(context, 3);
                    stopservice_self(context);
                }
            }
        }).start();
    }

    public static void stopservice_self(@NonNull Context context) {
        context.stopService(new Intent(context, ChangeAudioMetaData.class));
    }

    /**
     * Starts SucessFlagGetService with the outcome flag and the fixed "intent" extra "audio".
     */
    public static void GiveFlagValueForCal(@NonNull Context context, int my_flag) {
        Intent in = new Intent(context, SucessFlagGetService.class);
        in.putExtra("flag", my_flag);
        in.putExtra("intent", "audio");
        context.startService(in);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the service is driven only by start requests.
        return null;
    }
}
