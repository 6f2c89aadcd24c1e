/*
 * Runs a foreground service that mixes two audio files into one MP3 with the native ffmpeg
 * wrapper. onCreate puts the service in the foreground. onStartCommand turns the start intent's
 * trim times and volume percentages into static and instance fields, then calls MixAudio. MixAudio
 * measures the input duration, starts progressService with that total, and runs ffmpeg on a new
 * thread. When ffmpeg returns, the worker sends code 2 on success or 3 on failure to
 * SucessFlagGetService and stops this service.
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

import java.util.List;
import java.util.Locale;

public class MixAudioWithVolume extends Service {
    /**
     * Taken from the "outputpath" extra and passed as ffmpeg's last argument, so an existing file
     * there is overwritten because of -y.
     */
    String outputpath;

    /**
     * Volume multipliers handed to the ffmpeg volume filter, derived from percentage extras, for
     * example "75" gives 0.75.
     */
    float firstsongvolume, secondsongvolume;
    /**
     * These fields are static, so every instance shares them. onStartCommand sets them and
     * MixAudio copies the trim times before its worker starts, so a second start cannot change a
     * running mix.
     */
    static long TotalTime;
    private static int s_time1;
    private static int s_time2;
    private static int end_song1;
    private static int end_song2;
    Notification myNotification;
    /**
     * One retriever is reused for both inputs; each loop pass calls setDataSource again to point
     * it at the next file.
     */
    private static android.media.MediaMetadataRetriever mediaRetriever1;


    @Override
    public void onCreate() {
        super.onCreate();
        // Tapping the notification opens AudioEdit_ProgressShowActivity through a PendingIntent
        // with request code 0.
        Intent notificationIntent = new Intent(this, AudioEdit_ProgressShowActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 5000000);

        // The two builders differ only in setColor, which is applied on Lollipop and later.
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

        // On O and later the channel notification with id 2 is shown instead, so myNotification is
        // displayed (id 200) only below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(200, myNotification);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.rensaro.mymusic";
        String channelName = "Audio Editor";
        // Creating a channel whose id already exists does not add a second channel, so repeating
        // this on every onCreate is harmless.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);

        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        // On O and later a notification must name a channel, so the builder is given the id of the
        // channel created just above.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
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
        // Only indices 0 and 1 are read later, so this list must hold at least two paths or
        // MixAudio throws IndexOutOfBoundsException.
        List<String> SongsArray = intent.getStringArrayListExtra("path");
        String firstsong=intent.getStringExtra("firstsongvolume");
        String secondsong=intent.getStringExtra("secondsongvolume");
        String start_time1 = intent.getStringExtra("start_time1");

        String start_time2 = intent.getStringExtra("start_time2");
        String end_time1 = intent.getStringExtra("end_time1");
        String end_time2 = intent.getStringExtra("end_time2");

        // times arrive in milliseconds, atrim expects seconds
        // The cast truncates to whole seconds, so 12750 ms gives 12.75 and then 12. A missing or
        // non-numeric extra throws here before any work starts.
        end_song1 = (int) (Double.parseDouble(end_time1) / 1000);

        end_song2 = (int) (Double.parseDouble(end_time2) / 1000);

        s_time1 = (int) (Double.parseDouble(start_time1) / 1000);

        s_time2 = (int) (Double.parseDouble(start_time2) / 1000);

        // Both values are parsed in one try block, so if either fails both fall back to 0.5. For
        // example, "80" with a missing second extra gives 0.5 and 0.5, not 0.8 and 0.5.
        try {
            firstsongvolume=Float.parseFloat(firstsong);
            secondsongvolume=Float.parseFloat(secondsong);
            // The value is divided before rounding, so "33.333" becomes 0.33333 and then 0.33.
            firstsongvolume=roundFormate(firstsongvolume/100);
            secondsongvolume=roundFormate(secondsongvolume/100);
        }catch (Exception e){
            firstsongvolume=0.5f;
            secondsongvolume=0.5f;
        }
        outputpath = intent.getStringExtra("outputpath");
        String songtitle = intent.getStringExtra("song_title");
        String mix_according_duration = intent.getStringExtra("mix_according_duration");
        MixAudio(SongsArray, firstsongvolume, secondsongvolume, MixAudioWithVolume.this, outputpath,songtitle,mix_according_duration);


        // Without a sticky restart the system never calls this again with a null intent, which
        // matters because the intent is dereferenced above without a check.
        return START_NOT_STICKY;
    }

    public static void MixAudio(@NonNull final List<String> SongsPath, final float firstsongvolume, final float secondsongvolume, @NonNull final Context context, final String outputpath,final String songtitle, @NonNull final String mix_according_duration) {
        // TotalTime is static, so it must be reset here; otherwise a second mix would add to the
        // previous run's sum.
        TotalTime = 0;


        final String song1 = SongsPath.get(0);
        final String song2 = SongsPath.get(1);
        try{
            // Sets song 0 as the source and discards its duration; every exception is swallowed,
            // and the loop below reads the duration again.
            mediaRetriever1 = new MediaMetadataRetriever();
            mediaRetriever1.setDataSource(SongsPath.get(0));
            mediaRetriever1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }catch (Exception e){}

        // total duration: only the first song counts unless mixing to the longest
        for (int j = 0; j < 2; j++) {
            try {
                mediaRetriever1.setDataSource(SongsPath.get(j));
                String duration = mediaRetriever1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // When the metadata has no duration, the file is prepared and played muted in a
                // MediaPlayer just long enough to read getDuration in milliseconds; the player is
                // then released.
                if(duration==null){
                    MediaPlayer player1 = new MediaPlayer();
                    player1.setDataSource(SongsPath.get(j));
                    player1.prepare();
                    player1.setVolume(0,0);
                    player1.start();
                    duration=""+player1.getDuration();
                    player1.stop();
                    player1.release();
                }

                // Example: inputs of 180000 ms and 240000 ms give 420000 for "longest" and 180000
                // otherwise. A failed read or a non-numeric value adds nothing.
                TotalTime = TotalTime + Long.parseLong(duration);
            } catch (Exception e) {
                TotalTime = TotalTime + 0;
            }
            // Only the exact string "longest" goes on to the second file. This check sits outside
            // the try block, so a null value throws NullPointerException.
            if (mix_according_duration.equals("longest")) {
                continue;
            } else {
                break;
            }
        }

        Intent service_intent = new Intent(context, progressService.class);
        // The sum is sent as a decimal string under "totaltime".
        service_intent.putExtra("totaltime", "" + TotalTime);
        context.startService(service_intent);

        // Fetched on the calling thread before the worker starts, then given to ffmpeg as the
        // -progress target.
        final String progress = servicestart.getAudioProgressfromTextFile();
        final int start1 = s_time1, end1 = end_song1, start2 = s_time2, end2 = end_song2;
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Both branches build the same command except for amix duration; any value other
                // than "longest" gets shortest.
                if (mix_according_duration.equals("longest")) {
                    // atrim keeps start:end seconds of each input, for example 10:70 keeps 60 s.
                    // asetpts=PTS-STARTPTS resets each trimmed stream to time zero so both line up
                    // when mixed. volume scales each one, and amix duration=longest runs until the
                    // longer input ends. -vn drops non-audio streams, libmp3lame encodes stereo
                    // MP3, and -y overwrites the output.
                    boolean flag = NativeKit.getInstance().process(new String[]{"-progress", progress, "-i", song1, "-i", song2, "-filter_complex", "[0:a]atrim=" + start1 + ":" + end1 + ",asetpts=PTS-STARTPTS[aud1];[1:a]atrim=" + start2 + ":" + end2 + ",asetpts=PTS-STARTPTS[aud2];[aud1]volume=" + firstsongvolume + "[a0];[aud2]volume=" + secondsongvolume + "[a1];[a0][a1]amix=inputs=2:duration=longest[out]", "-map", "[out]", "-vn", "-acodec", "libmp3lame", "-ac", "2", "-metadata", "title="+songtitle, "-metadata", "album="+"AudioMix", "-y", outputpath});
                    // The service stays in the foreground until this point, and it is stopped on
                    // both outcomes.
                    if (flag) {
                        GiveFlagValueForCal(context, 2);
                        stopservice_self(context);
                    } else {
                        GiveFlagValueForCal(context, 3);
                        stopservice_self(context);
                    }

                } else {
                    // duration=shortest ends the mix when the shorter trimmed input ends.
                    boolean flag = NativeKit.getInstance().process(new String[]{"-progress", progress, "-i", song1, "-i", song2, "-filter_complex", "[0:a]atrim=" + start1 + ":" + end1 + ",asetpts=PTS-STARTPTS[aud1];[1:a]atrim=" + start2 + ":" + end2 + ",asetpts=PTS-STARTPTS[aud2];[aud1]volume=" + firstsongvolume + "[a0];[aud2]volume=" + secondsongvolume + "[a1];[a0][a1]amix=inputs=2:duration=shortest[out]", "-map", "[out]", "-vn", "-acodec", "libmp3lame", "-ac", "2", "-metadata", "title="+songtitle, "-metadata", "album="+"AudioMix", "-y", outputpath});
                    if (flag) {
                        GiveFlagValueForCal(context, 2);
                        stopservice_self(context);
                    } else {
                        GiveFlagValueForCal(context, 3);
                        stopservice_self(context);
                    }
                }

            }
        });
        thread.start();
    }

    public static void stopservice_self(@NonNull Context context) {
        // Stopping by class works from the worker thread and ends the foreground state together
        // with its notification.
        context.stopService(new Intent(context, MixAudioWithVolume.class));
    }

    /**
     * Sends the result code with the tag "audio" to SucessFlagGetService so the receiver can tell
     * this result from the trimmer's "video" results.
     */
    public static void GiveFlagValueForCal(@NonNull Context context, int flag) {
        Intent intentToFetchSuccessFlag = new Intent(context, SucessFlagGetService.class);
        intentToFetchSuccessFlag.putExtra("flag", flag);
        intentToFetchSuccessFlag.putExtra("intent", "audio");
        context.startService(intentToFetchSuccessFlag);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Locale.US forces a '.' separator that parseFloat accepts; under a locale that writes "0,76",
     * parsing would throw. Example: 0.756 is formatted as "0.76" and parsed back to 0.76.
     */
    static float roundFormate(float val) {
        return Float.parseFloat(String.format(Locale.US, "%.2f", val));
    }
}
