/*
 * Both output paths are built before any work starts, then a background thread runs two
 * stream-copy ffmpeg jobs and sends one broadcast either way. The second job runs only if the
 * first succeeds, because of the short-circuit &&, so any failure reports "fail". The service
 * stops itself once the broadcast is sent.
 */
package com.rensaro.mymusic.SplitAudio;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.elvania.ffmpeg.NativeKit;
import com.rensaro.mymusic.StaticVariableClass;

import java.io.File;

/**
 * Splits "audiopath" at start_time (ms) into <songname>_1 (0..start_time) and <songname>_2
 * (start_time..end_time) in MusicEditor/Splitted, copying the audio stream, and then broadcasts
 * "com.rensaro.commonbroadcast" with status "success" or "fail" to AudioEdit_SpliteAudioActivity.
 */
public class SplitProcess extends Service {

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        final String input_path = intent.getStringExtra("audiopath");
        // Both times are decimal millisecond strings; Long.parseLong throws on a missing or
        // non-numeric extra.
        final long split = Long.parseLong(intent.getStringExtra("start_time"));
        final long end = Long.parseLong(intent.getStringExtra("end_time"));
        final String songname = intent.getStringExtra("songname");
        String extension = input_path.substring(input_path.lastIndexOf(".") + 1);
        // A .3gpp input is written with a .3gp extension; other extensions pass through unchanged.
        if (extension.equals("3gpp")) {
            extension = "3gp";
        }
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Splitted");
        folder.mkdirs();
        final String output1 = folder + "/" + songname + "_1." + extension;
        final String output2 = folder + "/" + songname + "_2." + extension;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For split 30000 and end 90000, part 1 copies -t 00:00:30.000 and part 2 starts
                // at -ss 00:00:30.000 and copies -t 00:01:00.000, which is end minus split.
                boolean flag = NativeKit.getInstance().process(new String[]{"-i", input_path, "-t", StaticVariableClass.getTimeFormate(split),
                        "-vn", "-c:a", "copy", "-metadata", "title=" + songname + "_1", "-metadata", "album=AudioSplite", "-y", output1})
                        && NativeKit.getInstance().process(new String[]{"-i", input_path, "-ss", StaticVariableClass.getTimeFormate(split), "-t", StaticVariableClass.getTimeFormate(end - split),
                        "-vn", "-c:a", "copy", "-metadata", "title=" + songname + "_2", "-metadata", "album=AudioSplite", "-y", output2});
                // Both output paths are sent even on failure, when one or both files may not
                // exist.
                Intent pass = new Intent("com.rensaro.commonbroadcast");
                pass.putExtra("status", flag ? "success" : "fail");
                pass.putExtra("flag", "splite");
                pass.putExtra("output1", output1);
                pass.putExtra("output2", output2);
                sendBroadcast(pass);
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
