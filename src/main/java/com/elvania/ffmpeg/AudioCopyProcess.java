/*
 * Copies one time range of an audio file into a new file with ffmpeg stream copy, with no
 * re-encoding, inside a background service. onStartCommand reads the input path and start and end
 * times from the intent. It builds an output path that keeps the input's extension, records the
 * pid of a running process whose name contains audio_copy_process, and turns the times into the
 * string form getTimeFormate returns. copyAudioSegmente then runs NativeKit on a new thread and
 * reports the result through sendBroadCast and GiveFlagValueForCal. sendBroadCast also kills the
 * recorded process and stops this service.
 */
package com.elvania.ffmpeg;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.rensaro.mymusic.StaticVariableClass;

import java.util.List;

public class AudioCopyProcess extends Service {
    private String startTime = "";
    private String endtime = "";
    private int process_id;
    private String outputpath = "";//output path of copy audio

    @Nullable
    private String extension = "";
    private long start_time = 0;
    private long end_time = 0;

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        String input_path = intent.getStringExtra("audiopath");
        startTime = intent.getStringExtra("start_time");
        endtime = intent.getStringExtra("end_time");
        // The extension is the text after the last dot of the trimmed path, so "/music/song.mp3"
        // gives "mp3". A path with no dot gives lastIndexOf -1 and keeps the whole trimmed path.
        // "3gpp" is then replaced by "3gp".
        extension = input_path.trim().substring(input_path.trim().lastIndexOf(".") + 1, input_path.trim().length());
        if (extension.equals("3gpp")) {
            extension = null;
            extension = "3gp";
        }
        // The current millisecond timestamp in the name gives each run its own output file.
        outputpath = StaticVariableClass.getAudioPath("copy" + System.currentTimeMillis(), extension);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 1000 running services are scanned. The last match wins, and process_id stays 0
        // when none matches.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(1000);

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).process.contains("audio_copy_process")) {
                process_id = serviceList.get(i).pid;
            }
        }
        // Each time is parsed as a whole number first, then as a decimal truncated toward zero, so
        // "1500.7" gives 1500. When the start extra is absent, both fields keep the raw extras.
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
            // endtime becomes the length of the range, not its end, because ffmpeg's -t takes a
            // duration: start 5000 and end 12000 give a length of 7000.
            endtime = "" + StaticVariableClass.getTimeFormate(end_time - start_time);
        }
        copyAudioSegmente(input_path, this, outputpath);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    public void copyAudioSegmente(String input_path, @NonNull Context context, String output_path) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // A start that formats to zero needs no -ss seek, so only the length is passed.
                if (startTime.equals("00:00:00.000")) {
                    if (NativeKit.getInstance().process(new String[]{"-i", input_path, "-t", endtime, "-vn", "-c:a", "copy", "-y", output_path})) {
                        Stopservice1();
                        GiveFlagValueForCal(context, 2);
                        Log.e("Audio Cut Process", "success");
                        sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "success", context);
                    } else {
                        Log.e("Audio Cut Process", "fail");
                        sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "fail", context);
                        GiveFlagValueForCal(context, 3);
                    }
                } else {
                    if (NativeKit.getInstance().process(new String[]{"-i", input_path, "-ss", startTime, "-t", endtime, "-vn", "-c:a", "copy", "-y", output_path})) {
                        Log.e("Audio Cut Process", "success");
                        sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "success", context);
                        GiveFlagValueForCal(context, 2);

                        Stopservice1();
                    } else {
                        Log.e("Audio Cut Process", "fail");
                        sendBroadCast(process_id, "com.rensaro.audio_cut_broadcast", "fail", context);
                        GiveFlagValueForCal(context, 3);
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
     * Broadcasts the outcome with the copied file's path and the flag "copy". It then kills the
     * process found in onStartCommand and stops this service.
     */
    public void sendBroadCast(int pid, String action, String status_value, @NonNull Context context) {
        Intent pass = new Intent();
        pass.setAction(action);
        pass.putExtra("status", status_value);
        pass.putExtra("input_path", outputpath);//give copyed audio path
        pass.putExtra("flag", "copy");
        Log.e("temp input", "" + outputpath);
        context.sendBroadcast(pass);
        // Uses the pid recorded in onStartCommand, which is 0 if no matching process was found.
        android.os.Process.killProcess(pid);
        context.stopService(new Intent(context, AudioCopyProcess.class));
    }
}
