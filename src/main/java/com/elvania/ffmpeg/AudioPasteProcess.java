/*
 * Inserts a second audio file, given as copy_audiopath, into an audio file with ffmpeg stream-copy
 * commands, inside a background service. onStartCommand parses the time extras and reads the
 * input's duration in milliseconds, reporting failure at once if the duration cannot be read.
 * pasteAudioSegmente then works on a new thread in one of two ways. It can join the two files
 * whole: the pasted file goes last when end_time reaches the duration, and first otherwise, which
 * is the zero-end case. Or it can split the input at end_time into part1 and part2 and join head,
 * pasted audio and tail. start_time is parsed but not used to choose the split. Results go out as
 * a broadcast with the flag "past" and a SucessFlagGetService start with flag 2 or 3.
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

public class AudioPasteProcess extends Service {
    private String startTime = "";
    private String endtime = "";
    private int process_id;
    private String outputpath = "";
    private String copy_audio_path = "";

    private String time=null;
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
        copy_audio_path = intent.getStringExtra("copy_audiopath");
        // The extension is the text after the last dot of the trimmed path, so "voice.aac" gives
        // "aac". "3gpp" becomes "3gp" so the output container matches.
        extension = input_path.trim().substring(input_path.trim().lastIndexOf(".") + 1, input_path.trim().length());
        if (extension.equals("3gpp")) {
            extension = null;
            extension = "3gp";
        }
        // A timestamped name keeps each paste's output file separate.
        outputpath = StaticVariableClass.getAudioPath("paste" + System.currentTimeMillis(),extension);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(1000);

        for (int i = 0; i < serviceList.size(); i++) {
            // The last matching service's pid is kept. It remains 0 when no process name contains
            // audio_paste_process.
            if (serviceList.get(i).process.contains("audio_paste_process")) {
                process_id = serviceList.get(i).pid;
            }
        }
        // Each time is parsed as a whole number, or as a decimal truncated toward zero. When the
        // start extra is absent, the raw extras are left in the fields.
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
            // endtime keeps the absolute insert position in formatted form. It serves both for the
            // zero check and as the -ss seek for the tail.
            endtime = "" + StaticVariableClass.getTimeFormate(end_time);
        }
        // Duration comes from metadata, or from a muted MediaPlayer when metadata has none. If it
        // cannot be read, the paste reports failure instead of running.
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
                // From here on, the duration field holds the reported length minus 500. The tail
                // computation adds the 500 back.
                duration = Long.parseLong(time);
                time = "" + StaticVariableClass.getTimeFormate(duration);
                duration -= 500;//trim half a second off the reported duration
            } catch (NumberFormatException nfe) {
                duration = (long) Double.parseDouble(time);
                time = "" + StaticVariableClass.getTimeFormate(duration);
                duration -= 500;
            }
        } catch (Exception e) {
            // Reports failure before any worker thread starts, so no concat is attempted.
            sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "fail", this);
            GiveFlagValueForCal(this, 3);
            return START_NOT_STICKY;
        }
        pasteAudioSegmente(input_path, this, outputpath);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {

    }
    public void pasteAudioSegmente(String input_path, @NonNull Context context, String output_path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An insert point that formats to zero, or one at or past the reduced duration,
                // needs no splitting. For example, a reported 60000 gives 59500, and an end of
                // 59700 appends.
                if (endtime.equals("00:00:00.000")||end_time >= duration) {
                    String input1;
                    String input2;

                    // The end_time test is checked first, so when both conditions hold, the pasted
                    // audio is appended after the input.
                    if (end_time >= duration){
                        input1=input_path;
                        input2=copy_audio_path;
                    }else {
                        input1=copy_audio_path;
                        input2=input_path;
                    }
                    // Builds a two-entry concat demuxer list in the chosen order. It is written to
                    // the file whose path set_dir_audio returns.
                    String input = "file '" + input1 + "'\nfile '" + input2 + "'\n";
                    AudioEdit_MergeActivity.write_file_audio(input);
                    String folder_path = AudioEdit_MergeActivity.set_dir_audio();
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
                }else {
                    // A middle insert splits the input at end_time and lists head, pasted audio,
                    // then tail. For example, end 15000 and duration 59500 give part1 15000 and
                    // part2 45000.
                    String part1 = StaticVariableClass.getTimeFormate(end_time);
                    // The tail length restores the 500 taken off the duration: end 15000 and a
                    // reported 60000 give 60000 − 15000 = 45000.
                    String part2 = StaticVariableClass.getTimeFormate(duration + 500 - end_time);
                    // The fixed names "part1" and "part2" are reused on every run, and -y
                    // overwrites what a previous run left.
                    String out1 = StaticVariableClass.getAudioPath("part1",extension);
                    String out2 = StaticVariableClass.getAudioPath("part2",extension);
                    // When copy_audio_path is null, the head file is listed a second time in place
                    // of the pasted audio.
                    String input = "file '" + out1 + "'\nfile '" + (copy_audio_path==null ? out1 : copy_audio_path)+ "'\nfile '"+out2+"'\n";
                    AudioEdit_MergeActivity.write_file_audio(input);
                    String folder_path = AudioEdit_MergeActivity.set_dir_audio();
                    if (NativeKit.getInstance().process(new String[]{"-i", input_path, "-t", part1, "-vn", "-c:a", "copy", "-y", out1})) {
                        Log.e("Audio Cut Process", "  Trim first part");
                        // Seeking to the same position part1 stops at makes the head and tail meet
                        // exactly at end_time.
                        if (NativeKit.getInstance().process(new String[]{"-i", input_path, "-ss", endtime, "-t", part2, "-vn", "-c:a", "copy", "-y", out2})) {
                            Log.e("Audio Cut Process", "  Trim second part");
                            // Each step runs only after the one before it succeeded. The concat
                            // reads the list written above and joins head, pasted audio and tail
                            // without re-encoding.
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
     * Broadcasts the outcome with the output path and the flag "past". It then kills the process
     * recorded in onStartCommand and stops this service.
     */
    public void sendBroadCast(int pid, String action, String status_value, @NonNull Context context) {
        Intent pass = new Intent();
        pass.setAction(action);
        pass.putExtra("status", status_value);
        pass.putExtra("input_path", outputpath);
        pass.putExtra("flag", "past");
        Log.e("temp input", "" + outputpath);
        context.sendBroadcast(pass);
        android.os.Process.killProcess(pid);
        context.stopService(new Intent(context, AudioPasteProcess.class));
    }
}
