/*
 * Merges several audio files into one without re-encoding, as a foreground service. onStartCommand
 * takes a concat list file path, output path, title and the list of source paths. MergeAudio adds
 * up the durations of the sources, gives the sum to progressService, and on a worker thread runs
 * NativeKit with the concat demuxer and stream copy. The worker sends 2 on success or 3 on failure
 * to SucessFlagGetService and then stops the service. audioList and TotalTime are static, so each
 * start replaces them.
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

import java.util.ArrayList;
import java.util.List;

public class mergeAudiosamecodec extends Service {
    /**
     * Source paths whose durations are summed; onStartCommand replaces this list with the one from
     * the intent.
     */
    static List<String> audioList = new ArrayList<String>();
    /**
     * Sum of the durations of all sources in milliseconds, reset at the start of each merge.
     */
    static long TotalTime;
    Notification myNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        Intent notificationIntent = new Intent(this, AudioEdit_ProgressShowActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 5000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle("Audio Editor")
                    .setContentText(getString(R.string.audio_genration_text))
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setColor(getResources().getColor(R.color.black_color))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
        } else {
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle("Audio Editor")
                    .setContentText(getString(R.string.audio_genration_text))
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
        }
        // From Android O a channel is required, so startMyOwnForeground posts a channel
        // notification; earlier versions use myNotification with id 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }else {
            startForeground(200, myNotification);
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        // The channel id must match the one given to the builder below.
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

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        audioList.clear();
        String filepath = intent.getStringExtra("filepath");
        String audio_path = intent.getStringExtra("audiopath");
        String songsTitle = intent.getStringExtra("song_title");
        // The list object is replaced, not filled, so the clear above only empties the previous
        // list.
        audioList = intent.getStringArrayListExtra("audiolist");
        MergeAudio(filepath, this, audio_path, songsTitle);
        // Returning START_NOT_STICKY means a killed service is not restarted with a null
        // intent.
        return START_NOT_STICKY;
    }


    public static void MergeAudio(String filepath, @NonNull Context context, String audio_path, String songtitle) {
        MediaMetadataRetriever rtr = new MediaMetadataRetriever();
        String totalduration = "";
        // start a fresh total for this merge
        TotalTime = 0;
        // Adds each file's duration; durations of 60000, 90000 and an unreadable file give 150000,
        // since the unreadable one parses as "" and is skipped.
        for (int i = 0; i < audioList.size(); i++) {
            try {
                // One retriever is reused for every file and released once after the loop.
                rtr.setDataSource(audioList.get(i));
                totalduration = rtr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // if totaltime is null then we will get media duration use MediaPlayer .
                if (totalduration == null) {
                    // Player fallback used only to read the duration when metadata has none; the
                    // player is stopped and released afterwards.
                    MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(audioList.get(i));
                    mp.prepare();
                    mp.setVolume(0, 0);
                    mp.start();
                    totalduration = mp.getDuration() + "";
                    try {
                        mp.stop();
                        mp.release();
                    } catch (Exception ex) {

                    }
                }
            } catch (Exception ex) {
                // A failed read leaves "", which makes parseLong throw below, so that file adds
                // nothing.
                totalduration = "";
            }
            try {
                TotalTime = TotalTime + Long.parseLong(totalduration);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            rtr.release();
        } catch (Exception ex) {
        }
        Intent begintime = new Intent(context, progressService.class);
        // The total is sent as a decimal string of milliseconds.
        begintime.putExtra("totaltime", TotalTime + "");
        context.startService(begintime);

        final String progress = servicestart.getAudioProgressfromTextFile();
        Thread myFfmpegAudio = new Thread(new Runnable() {
            @Override
            public void run() {
                // -f concat reads filepath as a list of inputs and -codec copy copies streams
                // without re-encoding, so the sources must have compatible streams.
                if (NativeKit.getInstance().process(new String[]{"-progress", progress,
                        "-f", "concat", "-i", filepath, "-codec", "copy", "-metadata", "title=" + songtitle, "-metadata", "album=AudioMerge", "-y", audio_path})) {
                    GiveFlagValueForCal(context, 2);
                    stop_self(context);
                } else {
                    GiveFlagValueForCal(context, 3);
                    stop_self(context);
                }
            }
        });

        myFfmpegAudio.start();
    }

    /**
     * Stops this service and removes its foreground notification after the merge ends.
     */
    public static void stop_self(@NonNull Context context) {
        context.stopService(new Intent(context, mergeAudiosamecodec.class));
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
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
