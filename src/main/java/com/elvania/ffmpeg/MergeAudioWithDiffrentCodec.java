package com.elvania.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.rensaro.mymusic.R;
import com.rensaro.mymusic.StaticVariableClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Foreground service that joins audio files whose codec or sample rate differ. Unlike
 * mergeAudiosamecodec it re-encodes: ffmpeg's concat filter decodes every input and writes one mp3,
 * optionally fading each song in at its start and out at its end.
 */
public class MergeAudioWithDiffrentCodec extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // servicestart, which starts this service, has already created this channel.
        startForeground(2, new NotificationCompat.Builder(this, "com.rensaro.mymusic")
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle("App is running in background").build());
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        ArrayList<String> audiolist = intent.getStringArrayListExtra("audiolist");
        // "1" is the merge dialog's fade in / fade out choice.
        boolean transition = "1".equals(intent.getStringExtra("transition"));
        final List<String> cmd = new ArrayList<String>();
        cmd.add("-progress");
        cmd.add(servicestart.getAudioProgressfromTextFile());
        String graph = "", streams = "";
        long TotalTime = 0;
        for (int i = 0; i < audiolist.size(); i++) {
            long duration = StaticVariableClass.getTrackObjFromPath(audiolist.get(i)).getSongDuration();
            TotalTime = TotalTime + duration;
            // Each fade lasts 3 s, or half the song when it is shorter than 6 s. For a 10000 ms
            // song: "[0:a]afade=t=in:st=0:d=3.0,afade=t=out:st=7.0:d=3.0[a0];".
            long fade = Math.min(3000, duration / 2);
            cmd.add("-i");
            cmd.add(audiolist.get(i));
            graph = graph + "[" + i + ":a]" + (transition ? "afade=t=in:st=0:d=" + fade / 1000.0
                    + ",afade=t=out:st=" + (duration - fade) / 1000.0 + ":d=" + fade / 1000.0 : "anull") + "[a" + i + "];";
            streams = streams + "[a" + i + "]";
        }
        Collections.addAll(cmd, "-filter_complex", graph + streams + "concat=n=" + audiolist.size() + ":v=0:a=1[out]",
                "-map", "[out]", "-acodec", "libmp3lame", "-metadata", "title=" + intent.getStringExtra("title"),
                "-metadata", "album=AudioMerge", "-y", intent.getStringExtra("outputpath"));

        Intent begintime = new Intent(this, progressService.class);
        begintime.putExtra("totaltime", TotalTime + "");
        startService(begintime);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 2 reports success and 3 failure to SucessFlagGetService, which DefMergeMonitor
                // waits on.
                mergeAudiosamecodec.GiveFlagValueForCal(MergeAudioWithDiffrentCodec.this,
                        NativeKit.getInstance().process(cmd.toArray(new String[0])) ? 2 : 3);
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
