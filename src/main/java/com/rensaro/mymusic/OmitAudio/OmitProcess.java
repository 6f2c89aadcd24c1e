package com.rensaro.mymusic.OmitAudio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.elvania.ffmpeg.NativeKit;
import com.elvania.ffmpeg.TrimSegments;
import com.elvania.ffmpeg.progressService;
import com.elvania.ffmpeg.servicestart;
import com.rensaro.mymusic.AudioEdit_MergeActivity;
import com.rensaro.mymusic.R;
import com.rensaro.mymusic.StaticVariableClass;

/**
 * Foreground service that removes mintime..maxtime (ms) from "audiopath" and writes the rest to
 * "outputpath", copying the audio stream as AudioCutProcess does, then reports 2 (success) or 3
 * (failure) to SucessFlagGetService, which servicestart's OmitMonitor waits on.
 */
public class OmitProcess extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // servicestart, which starts this service, has already created this channel.
        startForeground(2, new NotificationCompat.Builder(this, "com.rensaro.mymusic")
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle("App is running in background").build());
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        final String input_path = intent.getStringExtra("audiopath");
        final String output_path = intent.getStringExtra("outputpath");
        final long mintime = Long.parseLong(intent.getStringExtra("mintime"));
        final long maxtime = Long.parseLong(intent.getStringExtra("maxtime"));
        final String extension = output_path.substring(output_path.lastIndexOf(".") + 1);
        final long duration = StaticVariableClass.getTrackObjFromPath(input_path).getSongDuration();

        Intent begintime = new Intent(this, progressService.class);
        begintime.putExtra("totaltime", (duration - (maxtime - mintime)) + "");
        startService(begintime);

        // Only the run that writes the output gets -progress: its "progress=end" tells the
        // progress screen that the job is over.
        final String progress = servicestart.getAudioProgressfromTextFile();
        final String title = "title=" + intent.getStringExtra("song_name");
        final String start = StaticVariableClass.getTimeFormate(mintime);
        final String end = StaticVariableClass.getTimeFormate(maxtime);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeKit kit = NativeKit.getInstance();
                boolean flag;
                if (mintime == 0) {
                    // Omitting from the start keeps only the tail.
                    flag = kit.process(new String[]{"-progress", progress, "-i", input_path, "-ss", end, "-vn", "-c:a", "copy", "-metadata", title, "-metadata", "album=AudioOmit", "-y", output_path});
                } else if (maxtime >= duration - 500) {
                    // An end within the last half second counts as the song's end (as in
                    // AudioCutProcess): only the head is kept.
                    flag = kit.process(new String[]{"-progress", progress, "-i", input_path, "-t", start, "-vn", "-c:a", "copy", "-metadata", title, "-metadata", "album=AudioOmit", "-y", output_path});
                } else {
                    // A middle cut writes head and tail to part files and joins them through the
                    // concat list file.
                    String part1 = StaticVariableClass.getAudioPath("part1", extension);
                    String part2 = StaticVariableClass.getAudioPath("part2", extension);
                    AudioEdit_MergeActivity.write_file_audio("file '" + part1 + "'\nfile '" + part2 + "'\n");
                    flag = kit.process(new String[]{"-i", input_path, "-t", start, "-vn", "-c:a", "copy", "-y", part1})
                            && kit.process(new String[]{"-i", input_path, "-ss", end, "-vn", "-c:a", "copy", "-y", part2})
                            && kit.process(new String[]{"-progress", progress, "-f", "concat", "-i", AudioEdit_MergeActivity.set_dir_audio(), "-codec", "copy", "-metadata", title, "-metadata", "album=AudioOmit", "-y", output_path});
                }
                TrimSegments.GiveFlagValueForCal(OmitProcess.this, flag ? 2 : 3);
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
