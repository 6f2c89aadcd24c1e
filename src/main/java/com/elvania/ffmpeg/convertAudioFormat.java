/*
 * Runs one audio format conversion as a foreground service. onStartCommand reads the input path,
 * output path and title from the intent, takes the target extension from the output path and
 * passes them to convrtFormat. convrtFormat reads the source bitrate and duration and starts
 * progressService with the duration. It then runs NativeKit with ffmpeg-style arguments, chosen by
 * target extension and source format, on a new thread. When that thread finishes it sends 2 on
 * success or 3 on failure to SucessFlagGetService and stops this service. The static fields ext,
 * rtr and bitratelong are shared by every call, so each call overwrites them.
 */
package com.elvania.ffmpeg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.rensaro.mymusic.R;

public class convertAudioFormat extends Service {
    /**
     * Extension of the latest source path, the text after its last dot; "/a/song.mp3" gives "mp3".
     * It is compared case-sensitively against "mp3".
     */
    @NonNull
    private static String ext = "";
    /**
     * Retriever for the latest source, reused by the duration step after the bitrate step.
     */
    static MediaMetadataRetriever rtr;
    Notification myNotification;
    /**
     * Source bitrate in bits per second, or 0 when it could not be read.
     */
    static long bitratelong;

    @Override
    public void onCreate() {
        super.onCreate();
        Intent notificationIntent = new Intent(this, AudioEdit_ProgressShowActivity.class);
        // Tapping the notification opens AudioEdit_ProgressShowActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 5000000);
        // setColor is applied only on Lollipop and later; the else branch builds the same
        // notification without a color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle("Audio Editor")
                    .setContentText(getString(R.string.audio_genration_text))
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setColor(getResources().getColor(R.color.black_color))
                    .setSmallIcon(R.drawable.ic_launcher).build();
        } else {
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle("Audio Editor")
                    .setContentText(getString(R.string.audio_genration_text))
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher).build();
        }
        // From Android O a notification needs a channel, so startMyOwnForeground creates one and
        // posts its own notification; earlier versions use myNotification with id 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(200, myNotification);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        // The channel id must match the id passed to the builder below, or the notification has no
        // valid channel.
        NotificationChannel channel = new NotificationChannel("com.rensaro.mymusic", "Audio Editor", NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.rensaro.mymusic");
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("App is running in background")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

    /**
     * Returning START_NOT_STICKY means a killed service is not restarted with a null intent,
     * so intent is treated as non-null.
     */
    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        String videopath = intent.getStringExtra("audiopath");
        String outputpath = intent.getStringExtra("outputpath");
        // Takes the text after the last dot of the trimmed path, so "/x/out.m4a" gives "m4a". With
        // no dot, lastIndexOf returns -1 and the whole path is returned.
        String outputExt = outputpath.trim().substring(outputpath.trim().lastIndexOf(".") + 1, outputpath.trim().length());
        String songsTitle = intent.getStringExtra("song_title");
        convrtFormat(videopath, outputpath, this, outputExt, songsTitle);
        return START_NOT_STICKY;
    }


    public static void convrtFormat(@NonNull final String video_path, final String output_path, @NonNull final Context context, @NonNull final String outputExt, final String songtitle) {

        try {
            // Same extension rule as for the output path, applied to the trimmed input path.
            ext = video_path.trim().substring(video_path.trim().lastIndexOf(".") + 1, video_path.trim().length());
            rtr = new MediaMetadataRetriever();
            rtr.setDataSource(video_path);
            // The bitrate is in bits per second.
            bitratelong = Long.parseLong(rtr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } catch (Exception ex) {
            // Any failure lands here, including a missing bitrate key, whose null makes parseLong
            // throw. The 0 keeps highBitrateMp3 false.
            bitratelong = 0;
        }
        String totaltime = null;
        try {
            // The duration is a string of milliseconds. If it is null and the player fallback
            // fails, totaltime stays null.
            totaltime = rtr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // if totaltime is null then we will get media duration use MediaPlayer .
            if (totaltime == null) {
                // The player is prepared and started muted only to read its duration in
                // milliseconds, then stopped and released; errors while stopping are ignored.
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(video_path);
                mp.prepare();
                mp.setVolume(0, 0);
                mp.start();
                totaltime = mp.getDuration() + "";
                try {
                    mp.stop();
                    mp.release();
                } catch (Exception ex) {

                }
            }
        } catch (Exception ex) {

        }

        // progressService receives the duration string, which is null if both the retriever and
        // the player fallback failed.
        Intent begintime = new Intent(context, progressService.class);
        begintime.putExtra("totaltime", totaltime);
        context.startService(begintime);

        // Fetched on the calling thread and passed as the -progress target of the encoder call.
        final String progress = servicestart.getAudioProgressfromTextFile();
        // Read before the worker starts, as the next call overwrites the shared fields.
        final boolean highBitrateMp3 = ext.equals("mp3") && bitratelong > 100000;
        Thread myFfmpegAudio = new Thread(new Runnable() {

            @Override
            public void run() {
                // The output extension picks one of four argument sets. An m4a or aac target from
                // an mp3 source above 100000 bps, such as 128000, is encoded to aac with no -b:a.
                // Any other m4a target gets aac at 32k with -vn, and an aac target gets aac at 32k
                // without -vn. Every other extension is encoded with libmp3lame.
                if (outputExt.equals("m4a") || outputExt.equals("aac")) {
                    if (highBitrateMp3) {
                        // Clears the shared fields only after the captured highBitrateMp3 value
                        // has been read, so the branch choice is unaffected.
                        bitratelong = 0;
                        ext = "";
                        // In every branch, process returning true reports flag 2, false reports
                        // flag 3, and the service is then stopped.
                        if (NativeKit.getInstance().process(new String[]{"-progress", progress,
                                "-i", video_path, "-vn", "-c:a", "aac", "-strict", "experimental", "-metadata", "title=" + songtitle, "-metadata", "album=Audioconvert", "-y", output_path})) {
                            GiveFlagValueForCal(context, 2);
                            stopservice_self(context);
                        } else {
                            GiveFlagValueForCal(context, 3);
                            stopservice_self(context);
                        }
                    } else if (outputExt.equals("m4a")) {
                        // With a 64000 bps mp3 source and an m4a target, the check above is false
                        // and this 32k branch runs.
                        if (NativeKit.getInstance().process(new String[]{"-progress", progress,
                                "-i", video_path, "-vn", "-c:a", "aac", "-strict", "experimental", "-b:a", "32k", "-metadata", "title=" + songtitle, "-metadata", "album=Audioconvert", "-y", output_path})) {
                            GiveFlagValueForCal(context, 2);
                            stopservice_self(context);
                        } else {
                            GiveFlagValueForCal(context, 3);
                            stopservice_self(context);
                        }
                    } else {
                        if (NativeKit.getInstance().process(new String[]{"-progress", progress,
                                "-i", video_path, "-c:a", "aac", "-strict", "experimental", "-b:a", "32k", "-metadata", "title=" + songtitle, "-metadata", "album=Audioconvert", "-y", output_path})) {
                            GiveFlagValueForCal(context, 2);
                            stopservice_self(context);
                        } else {
                            GiveFlagValueForCal(context, 3);
                            stopservice_self(context);
                        }
                    }
                } else {
                    // -vn drops any video stream, so only the audio is written through libmp3lame.
                    if (NativeKit.getInstance().process(new String[]{"-progress", progress,
                            "-i", video_path, "-vn", "-acodec", "libmp3lame", "-metadata", "title=" + songtitle, "-metadata", "album=Audioconvert", "-y", output_path})) {
                        GiveFlagValueForCal(context, 2);
                        stopservice_self(context);
                    } else {
                        GiveFlagValueForCal(context, 3);
                        stopservice_self(context);
                    }
                }
            }
        });
        myFfmpegAudio.start();
    }

    /**
     * Stopping this service also removes its foreground notification; it is called from the worker
     * thread once encoding ends.
     */
    public static void stopservice_self(@NonNull Context context) {
        context.stopService(new Intent(context, convertAudioFormat.class));
    }

    /**
     * Sends the result flag, 2 for success or 3 for failure, with the tag "audio" to
     * SucessFlagGetService.
     */
    public static void GiveFlagValueForCal(@NonNull Context ctx, int flag) {
        Intent i = new Intent(ctx, SucessFlagGetService.class);
        i.putExtra("flag", flag);
        i.putExtra("intent", "audio");
        ctx.startService(i);

    }

    /**
     * Binding is not supported; the service is used only through startService.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
