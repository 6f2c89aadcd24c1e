/*
 * Runs a foreground service that trims one audio file with ffmpeg stream copy. onCreate puts the
 * service in the foreground. onStartCommand passes the start intent's path, times, output name and
 * title to CutVideoSegments. That method reads the input duration, starts progressService with it,
 * and runs ffmpeg on a new thread. The worker then sends code 2 or 3 with the tag "video" to
 * SucessFlagGetService and stops this service.
 */
package com.elvania.ffmpeg;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.rensaro.mymusic.R;

public class TrimSegments extends Service {
    Notification myNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification opens AudioEdit_ProgressShowActivity through a PendingIntent with
        // request code 0.
        Intent notificationIntent = new Intent(this, AudioEdit_ProgressShowActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 5000000);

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

        // On O and later the channel notification with id 2 replaces myNotification, which is
        // shown with id 200 only on older releases.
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
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);

        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel id that already exists is not duplicated, so each onCreate can repeat this.
        manager.createNotificationChannel(chan);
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
        // The "audioname" extra is used as the output path, and "mintime" and "maxtime" go to
        // ffmpeg unchanged as time strings.
        String path=intent.getStringExtra("audiopath");
        String mintime=intent.getStringExtra("mintime");
        String maxtime=intent.getStringExtra("maxtime");
        String audioname=intent.getStringExtra("audioname");
        String title=intent.getStringExtra("song_name");

        CutVideoSegments(path,mintime,maxtime,TrimSegments.this,audioname,title);
        return START_NOT_STICKY;
    }

    public static void CutVideoSegments(final String path, @NonNull final String start_time, final String end_time, @NonNull final Context context, final String outputpath,final String title) {

        // Stays null if every lookup below fails, because all exceptions are swallowed.
        String duration=null;

        try
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Fallback when metadata has no duration: prepare and play the file muted in a
            // MediaPlayer, read getDuration in milliseconds, then release it.
            if(duration==null)
            {
                MediaPlayer player1 = new MediaPlayer();
                try {
                    player1.setDataSource(path);
                    player1.prepare();
                    player1.setVolume(0,0);
                    player1.start();
                    duration=""+player1.getDuration();
                    try {
                        player1.stop();
                        player1.release();
                    }catch (Exception s){

                    }

                } catch (Exception e) {
                }
            }
        }
        catch (Exception e)
        {

        }


        final Intent service_intent=new Intent(context,progressService.class);
        // Sent as the raw metadata string, which may be null when no duration could be read.
        service_intent.putExtra("totaltime",duration);
        context.startService(service_intent);

        // Read before the thread starts and passed to ffmpeg as the -progress target.
        final String progress= servicestart.getAudioProgressfromTextFile();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                boolean flag=false;
                String  outputFile = outputpath;

                // Only this exact string skips the seek. Another spelling of zero, such as
                // "00:00:00", takes the -ss branch. A null start_time throws NullPointerException
                // inside the worker.
                if (start_time.equals("00:00:00.000")) {
                    // the trim video command
                    String[] trimCmd = {"-progress",progress,"-i", path,"-metadata","title="+title,"-metadata","album="+"AudioTrim" ,"-t",end_time,"-vn","-c:a","copy", "-y" ,outputFile };
                    flag = NativeKit.getInstance().process(trimCmd);
                    if (flag) {
                        GiveFlagValueForCal(context, 2);
                    } else {
                        GiveFlagValueForCal(context, 3);
                    }
                } else {
                    // -ss seeks to start_time and -t keeps end_time worth of audio after that
                    // point. For example, 00:00:10.000 with 00:00:30.000 keeps the 30 s from 10 s
                    // to 40 s. Because -c:a copy does not re-encode, the cut points fall on packet
                    // boundaries.
                    String[] trimCmd = {"-progress",progress,"-i", path, "-metadata" ,"title="+title,"-metadata","artist="+"AudioTrim","-ss", start_time,"-t", end_time,"-vn","-c:a","copy", "-y" , outputFile };
                    flag =NativeKit.getInstance().process(trimCmd);
                    if (flag) {
                        GiveFlagValueForCal(context, 2);
                    }
                    else {
                        GiveFlagValueForCal(context, 3);
                    }
                }
                // Reached after either branch, so the service always stops once ffmpeg returns.
                Stopservice1(context);
            }
        });

        thread.start();
    }

    public static void Stopservice1(@NonNull Context context) {
        context.stopService(new Intent(context, TrimSegments.class));
    }

    /**
     * Grabs a frame with getFrameAtTime and returns 1 when it is taller than wide. A 1080x1920
     * frame gives 1, while square or landscape frames give 0.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static int getRotationResponse(String videoPath) {
        MediaMetadataRetriever mdr = new MediaMetadataRetriever();

        mdr.setDataSource(videoPath);

        Bitmap b = mdr.getFrameAtTime();

        if (b.getWidth() < b.getHeight()) {
            return 1 ;
        } else {
            return 0;
        }
    }

    /**
     * Same hand-off as the mixer, but tagged "video" so the receiver can tell the trim result
     * apart.
     */
    public static void GiveFlagValueForCal(@NonNull Context context, int code) {
        Intent intentToFetchSuccessFlag = new Intent(context, SucessFlagGetService.class);
        intentToFetchSuccessFlag.putExtra("flag", code);
        intentToFetchSuccessFlag.putExtra("intent", "video");
        context.startService(intentToFetchSuccessFlag);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
