/*
 * Removes a time range from an audio file with ffmpeg stream-copy commands, inside a background
 * service. onStartCommand parses the start and end extras into milliseconds and formatted strings
 * and reads the file's duration; if the duration cannot be read, it reports failure at once.
 * Otherwise cutAudioSegmente chooses one of three plans on a worker thread. A cut from zero keeps
 * only the tail, and a cut that reaches the end keeps only the head. A cut in the middle trims
 * head and tail into part1 and part2 files, then joins them with the concat demuxer through a list
 * file that AudioEdit_MergeActivity writes. Every outcome calls sendBroadCast with the flag "cut"
 * and starts SucessFlagGetService with flag 2 on success or 3 on failure.
 */
package com.elvania.ffmpeg;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.rensaro.mymusic.AudioEdit_MergeActivity;
import com.rensaro.mymusic.StaticVariableClass;

import java.util.List;

public class AudioCutProcess extends Service {
    private String startTime = "";
    private String endtime = "";
    private int process_id;
    private String outputpath = "";

    @Nullable
    private String time = null;

    @Nullable
    private String extension = "";
    private long start_time = 0;
    private long end_time = 0;
    private long duration = 0;

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        String input_path = intent.getStringExtra("audiopath");
        startTime = intent.getStringExtra("start_time");
        endtime = intent.getStringExtra("end_time");
        // Takes the text after the last dot of the trimmed path as the extension, so "clip.m4a"
        // gives "m4a". "3gpp" is mapped to "3gp" so the output keeps a matching container.
        extension = input_path.trim().substring(input_path.trim().lastIndexOf(".") + 1, input_path.trim().length());
        if (extension.equals("3gpp")) {
            extension = null;
            extension = "3gp";
        }
        // The timestamp in the name keeps each cut's output file distinct.
        outputpath = StaticVariableClass.getAudioPath("cuttest" + System.currentTimeMillis(), extension);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(1000);

        for (int i = 0; i < serviceList.size(); i++) {
            // Keeps the pid of the last running service whose process name contains
            // audio_cut_process. It stays 0 when none matches.
            if (serviceList.get(i).process.contains("audio_cut_process")) {
                process_id = serviceList.get(i).pid;
            }
        }
        // Whole-number text is parsed directly, and decimal text is truncated, so "2500.9" gives
        // 2500. When the start extra is absent, the raw extras stay in the fields.
        if (startTime!=null) {
            try {
                start_time = Long.parseLong(startTime);
            } catch (NumberFormatException nfe) {
                start_time = (long) Double.parseDouble(startTime);
            }
            try {
                end_time = Long.parseLong(endtime);
            } catch (NumberFormatException nfe) {
                end_time = (long) Double.parseDouble(endtime);
            }
            startTime = "" + StaticVariableClass.getTimeFormate(start_time);
            // Unlike the copy service, endtime stays the absolute end position, because the tail
            // is later read by seeking to it.
            endtime = "" + StaticVariableClass.getTimeFormate(end_time);
        }
        
        // Reads the duration in milliseconds from metadata. If absent, a muted MediaPlayer is
        // prepared and started just to read getDuration. If it cannot be read, the cut reports
        // failure instead of running.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(input_path);
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            if (time == null) {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(input_path);
                mp.prepare();
                mp.setVolume(0, 0);
                mp.start();
                time = "" + mp.getDuration();
                mp.stop();
                mp.release();
            }

            try {
                // The duration field holds the reported length minus 500 from here on. Both
                // branches below that compute a tail add the 500 back.
                duration = Long.parseLong(time);
                time = "" + StaticVariableClass.getTimeFormate(duration);
                duration -= 500;//trim half a second off the reported duration
            } catch (NumberFormatException nfe) {
                duration = (long) Double.parseDouble(time);
                time = "" + StaticVariableClass.getTimeFormate(duration);
                duration -= 500;
            }
        } catch (Exception e) {
            // This failure report runs before any worker thread starts, and returns without
            // calling cutAudioSegmente.
            sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "fail", this);
            GiveFlagValueForCal(this, 3);
            return START_NOT_STICKY;
        }
        cutAudioSegmente(input_path, this, outputpath);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void cutAudioSegmente(String input_path, @NonNull Context context, String output_path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A cut from zero keeps only the tail, from end_time to the reported end. For
                // example, end 10000 and duration 59500 (reported 60000) keep 50000 from 10000. This
                // overwrites the startTime and endtime fields.
                if (startTime.equals("00:00:00.000")) {
                    startTime = StaticVariableClass.getTimeFormate(end_time);
                    endtime = StaticVariableClass.getTimeFormate(duration + 500 - end_time);
                    if (NativeKit.getInstance().process(new String[]{"-i", input_path, "-ss", startTime, "-t", endtime, "-vn", "-c:a", "copy", "-y", output_path})) {
                        Stopservice1();
                        GiveFlagValueForCal(context, 2);
                        Log.e("Audio Cut Process", "success");
                        sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "success", context);
                    } else {
                        Log.e("Audio Cut Process", "fail");
                        sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "fail", context);
                        GiveFlagValueForCal(context, 3);
                    }
                } else if (end_time >= duration) {
                    // -t with the formatted start time keeps everything from zero up to
                    // start_time.
                    if (NativeKit.getInstance().process(new String[]{"-i", input_path,"-t", startTime, "-vn", "-c:a", "copy", "-y", output_path})) {
                        Log.e("Audio Cut Process", "success");
                        sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "success", context);
                        GiveFlagValueForCal(context, 2);
                        Stopservice1();
                    } else {
                        Log.e("Audio Cut Process", "fail");
                        sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "fail", context);
                        GiveFlagValueForCal(context, 3);
                    }
                } else {
                    // A middle cut keeps the head up to start_time and the tail from end_time,
                    // then joins them. For example, start 10000, end 20000 and duration 59500 give
                    // part1 10000 and part2 40000.
                    String part1 = StaticVariableClass.getTimeFormate(start_time);
                    String part2 = StaticVariableClass.getTimeFormate(duration + 500 - end_time);
                    // The part files use fixed names with no timestamp, and -y lets each run
                    // overwrite the part files left by the last one.
                    String output1 = StaticVariableClass.getAudioPath("part1",extension);
                    String output2 = StaticVariableClass.getAudioPath("part2",extension);
                    // The concat demuxer list names part1 and then part2, one "file '<path>'" line
                    // each. The second path is the same one output2 holds.
                    String input = "file '" + output1 + "'\nfile '" + StaticVariableClass.getAudioPath("part2",extension) + "'\n";
                    // The list is written before the parts exist, which works because ffmpeg reads
                    // it only in the third command.
                    AudioEdit_MergeActivity.write_file_audio(input);
                    String folder_path = AudioEdit_MergeActivity.set_dir_audio();
                    if (NativeKit.getInstance().process(new String[]{"-i", input_path, "-t", part1, "-vn", "-c:a", "copy", "-y", output1})) {
                        Log.e("Audio Cut Process", "  Trim first part");
                        // Seeks to the absolute end time and copies part2's length, so the tail
                        // runs from end_time to the reported end of the file.
                        if (NativeKit.getInstance().process(new String[]{"-i", input_path, "-ss", endtime, "-t", part2, "-vn", "-c:a", "copy", "-y", output2})) {
                            Log.e("Audio Cut Process", "  Trim second part");
                            // Joins the two parts in list order without re-encoding. Each of the
                            // three steps runs only if the one before it succeeded.
                            if (NativeKit.getInstance().process(new String[]{"-f", "concat", "-i", folder_path, "-codec", "copy", "-y", output_path})) {
                                Log.e("Audio Cut Process", "success");
                                sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "success", context);
                                GiveFlagValueForCal(context, 2);
                                Stopservice1();
                            } else {
                                Log.e("Audio Cut Process", "fail");
                                sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "fail", context);
                                GiveFlagValueForCal(context, 3);
                                Stopservice1();
                            }
                        } else {
                            Log.e("Audio Cut Process", "fail");
                            sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "fail", context);
                            GiveFlagValueForCal(context, 3);
                            Stopservice1();
                        }
                    } else {
                        Log.e("Audio Cut Process", "fail");
                        sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "fail", context);
                        GiveFlagValueForCal(context, 3);
                        Stopservice1();
                    }
                }
            }

        }).start();
    }

    public void Stopservice1() {
        stop1();
    }

    public void stop1() {
        stopSelf();
    }

    public void GiveFlagValueForCal(@NonNull Context context, int i) {
        Intent intent = new Intent(context, SucessFlagGetService.class);
        intent.putExtra("flag", i);
        intent.putExtra("intent", "video");
        context.startService(intent);
    }

    /**
     * Broadcasts the outcome with the output path and the flag "cut". It then kills the process
     * recorded in onStartCommand and stops this service.
     */
    public void sendBroadCast(int pid, String action, String status_value, @NonNull Context context) {
        Intent pass = new Intent();
        pass.setAction(action);
        pass.putExtra("status", status_value);
        pass.putExtra("flag", "cut");
        pass.putExtra("input_path", outputpath);
        Log.e("temp input", "" + outputpath);
        context.sendBroadcast(pass);
        android.os.Process.killProcess(pid);
        context.stopService(new Intent(context, AudioCutProcess.class));
    }
}
