/*
 * Works out which audio codec a video carries by trial. It copies the first five seconds of audio,
 * without re-encoding, into temporary files whose extensions name candidate formats, and accepts
 * the first one the native ffmpeg call reports as successful. onStartCommand records the pid of a
 * running service whose process name contains "video_audio_codec", then picks a probe routine from
 * the input file's extension. Each routine runs its attempts one after another on a new thread and
 * ends in sendBroadCast. That call announces "sucess" with the format or "fall" with
 * "copy_not_allow", kills the recorded process and stops AudioCutProcess.
 */
package com.elvania.ffmpeg;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.List;

/**
 * Started-only service: process_id and the two path fields are overwritten on each start, and the
 * probe threads read process_id when they finish.
 */
public class CheckAudioCodecInsideVideo extends Service {


    /**
     * Stays 0 when no running service matches; whatever value it holds when a probe ends is the
     * pid passed to killProcess.
     */
    private int process_id = 0;
    private String videoExtension = null, videoInputPath = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // ===== Find the pid of the video_audio_codec process, killed after the broadcast ======//

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices returns at most 1000 entries, and the loop does not break, so when
        // several services match, the last match in the list wins.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(1000);
        for (int i = 0; i < services.size(); i++) {

            // Substring match on the process name, so any process whose name contains
            // "video_audio_codec" qualifies.
            if (services.get(i).process.contains("video_audio_codec")) {
                process_id = services.get(i).pid;
            }
        }
        // ======= Take video path ======= //

        if (intent != null) {
            videoInputPath = intent.getStringExtra("videopath");
            // The extension is everything after the last dot of the trimmed path, e.g. "
            // /sdcard/a.b/clip.MKV " gives "MKV", which the case-insensitive checks below send to
            // the MKV probe. With no dot, lastIndexOf gives -1, so the whole trimmed path is taken
            // and no branch matches.
            videoExtension = videoInputPath.trim().substring(videoInputPath.trim().lastIndexOf(".") + 1, videoInputPath.trim().length());
        }

        // When no branch matches, no probe thread starts, so no broadcast is sent and the recorded
        // process is left running.
        if (videoExtension.equalsIgnoreCase("3gp")) {

            findAudioCodecFrom3GP(videoInputPath);

        }else if (videoExtension.equalsIgnoreCase("mp4")) {

            findAudioCodecFromMP4(videoInputPath);

        }else if (videoExtension.equalsIgnoreCase("avi")) {

            findAudioCodecFromAVI(videoInputPath);

        }else if (videoExtension.equalsIgnoreCase("m4v")) {

            // m4v files go through the MP4 probe, which tries aac and then amr.
            findAudioCodecFromMP4(videoInputPath);

        }else if (videoExtension.equalsIgnoreCase("mkv")) {

            findAudioCodecFromMKV(videoInputPath);

        }else if (videoExtension.equalsIgnoreCase("mov")) {

            findAudioCodecFromMOV(videoInputPath);

        }else if (videoExtension.equalsIgnoreCase("mpeg")) {

            findAudioCodecFromMPEG(videoInputPath);

        }else if (videoExtension.equalsIgnoreCase("wmv")) {

            findAudioCodecFromWMV(videoInputPath);

        }else if (videoExtension.equalsIgnoreCase("asf")) {

            findAudioCodecFromASF(videoInputPath);
        }
        // Returned at once; the probe threads keep running and report only through the broadcast.
        return Service.START_NOT_STICKY;
    }

    //========================== Looking Audio codec for THREEGP video extensions ===================//

    private void findAudioCodecFrom3GP(final String videoInputPath) {

        // The file name is the current time in milliseconds, taken on the calling thread. The
        // fallback name is taken later inside the thread, so the two attempts write separate files
        // unless both fall in the same millisecond.
        final String finalAudioOutputPath = getAudioPath("" + System.currentTimeMillis(), "amr");

        // Each ffmpeg attempt blocks until it finishes, so the tries run on a new thread rather
        // than in onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Probe command: -ss 0 and -t 5 limit the copy to the first five seconds, -vn
                // drops video, and "-acodec copy" keeps the audio bytes unchanged. The output
                // path's extension chooses the container, so the copy succeeds only when the
                // stream fits that container, and -y overwrites any file already at the path.
                boolean ret_value =
                        NativeKit.getInstance().process(new String[]{
                                "-i", videoInputPath,
                                "-ss", "00:00:00",
                                "-t", "00:00:05",
                                "-vn",
                                "-acodec", "copy",
                                "-y",
                                finalAudioOutputPath
                        });

                // A true result is taken to mean the audio is AMR, the first format tried for 3GP
                // files.
                if (ret_value) {
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "amr", getApplicationContext());
                } else {

                    // The second guess for 3GP is AAC, with the same command and a fresh
                    // time-based file name.
                    final String finalAudioOutputPath2 = getAudioPath("" + System.currentTimeMillis(), "aac");

                    boolean ret_value2 =
                            NativeKit.getInstance().process(new String[]{
                                    "-i", videoInputPath,
                                    "-ss", "00:00:00",
                                    "-t", "00:00:05",
                                    "-vn",
                                    "-acodec", "copy",
                                    "-y",
                                    finalAudioOutputPath2
                            });

                    if (ret_value2) {
                        sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());
                    } else {
                        // Both guesses failed: status "fall" with "copy_not_allow" tells the
                        // receiver the audio could not be stream-copied into any tried format.
                        sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

                    }
                }
            }
        }).start();
    }


    //========================== Looking Audio codec for MP4 video extensions ===================//

    private void findAudioCodecFromMP4(final String videoInputPath) {

        // MP4 and m4v probes try AAC first, then AMR, and report each success with the matching
        // codec name.
        final String finalAudioOutputPath = getAudioPath("" + System.currentTimeMillis(), "aac");

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret_value =
                        NativeKit.getInstance().process(new String[]{
                                "-i", videoInputPath,
                                "-ss", "00:00:00",
                                "-t", "00:00:05",
                                "-vn",
                                "-acodec", "copy",
                                "-y",
                                finalAudioOutputPath
                        });

                if (ret_value) {
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());
                } else {

                    // Only reached after the AAC copy returned false; same command, AMR container.
                    final String finalAudioOutputPath2 = getAudioPath("" + System.currentTimeMillis(), "amr");

                    boolean ret_value2 =
                            NativeKit.getInstance().process(new String[]{
                                    "-i", videoInputPath,
                                    "-ss", "00:00:00",
                                    "-t", "00:00:05",
                                    "-vn",
                                    "-acodec", "copy",
                                    "-y",
                                    finalAudioOutputPath2
                            });

                    if (ret_value2) {
                        sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "amr", getApplicationContext());
                    } else {
                        sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

                    }
                }
            }
        }).start();

    }


    //========================== Looking Audio codec for MOV video extensions ===================//

    private void findAudioCodecFromMOV(final String videoInputPath) {

        // MOV follows the same AAC-then-AMR order as MP4.
        final String finalAudioOutputPath = getAudioPath("" + System.currentTimeMillis(), "aac");

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret_value =
                        NativeKit.getInstance().process(new String[]{
                                "-i", videoInputPath,
                                "-ss", "00:00:00",
                                "-t", "00:00:05",
                                "-vn",
                                "-acodec", "copy",
                                "-y",
                                finalAudioOutputPath
                        });

                if (ret_value) {
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());
                } else {

                    final String finalAudioOutputPath2 = getAudioPath("" + System.currentTimeMillis(), "amr");

                    boolean ret_value2 =
                            NativeKit.getInstance().process(new String[]{
                                    "-i", videoInputPath,
                                    "-ss", "00:00:00",
                                    "-t", "00:00:05",
                                    "-vn",
                                    "-acodec", "copy",
                                    "-y",
                                    finalAudioOutputPath2
                            });

                    if (ret_value2) {
                        sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "amr", getApplicationContext());
                    } else {
                        sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

                    }
                }
            }
        }).start();
    }


    //========================== Looking Audio codec for M4V video extensions ===================//

    private void findAudioCodecFromM4V(final String videoInputPath) {

        // Three-step probe: AAC, then MP3, then WAV, each tried only if the previous copy failed,
        // reporting the first that works.
        final String finalAudioOutputPath = getAudioPath("" + System.currentTimeMillis(), "aac");

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret_value =
                        NativeKit.getInstance().process(new String[]{
                                "-i", videoInputPath,
                                "-ss", "00:00:00",
                                "-t", "00:00:05",
                                "-vn",
                                "-acodec", "copy",
                                "-y",
                                finalAudioOutputPath
                        });

                if (ret_value) {
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());
                } else {

                    // Second attempt, into an MP3 file, run only after the AAC copy returned
                    // false.
                    final String finalAudioOutputPath2 = getAudioPath("" + System.currentTimeMillis(), "mp3");

                    boolean ret_value2 =
                            NativeKit.getInstance().process(new String[]{
                                    "-i", videoInputPath,
                                    "-ss", "00:00:00",
                                    "-t", "00:00:05",
                                    "-vn",
                                    "-acodec", "copy",
                                    "-y",
                                    finalAudioOutputPath2
                            });

                    if (ret_value2) {

                        sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());

                    } else {

                        // The last fallback is a WAV container; if this copy also fails, the
                        // "fall" broadcast is sent.
                        final String finalAudioOutputPath3 = getAudioPath("" + System.currentTimeMillis(), "wav");

                        boolean ret_value3 =
                                NativeKit.getInstance().process(new String[]{
                                        "-i", videoInputPath,
                                        "-ss", "00:00:00",
                                        "-t", "00:00:05",
                                        "-vn",
                                        "-acodec", "copy",
                                        "-y",
                                        finalAudioOutputPath3
                                });

                        if (ret_value3) {

                            sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "wav", getApplicationContext());

                        } else {

                            // Reached only when all three copies returned false.
                            sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                        }

                    }
                }
            }
        }).start();
    }


    //========================== Looking Audio codec for MKV video extensions ===================//

    private void findAudioCodecFromMKV(final String videoInputPath) {

        // MKV uses the three-step order AAC, MP3, WAV; the first copy that succeeds names the
        // codec in the broadcast.
        final String finalAudioOutputPath = getAudioPath("" + System.currentTimeMillis(), "aac");

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret_value =
                        NativeKit.getInstance().process(new String[]{
                                "-i", videoInputPath,
                                "-ss", "00:00:00",
                                "-t", "00:00:05",
                                "-vn",
                                "-acodec", "copy",
                                "-y",
                                finalAudioOutputPath
                        });

                if (ret_value) {
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());
                } else {

                    // Second MKV attempt, run only after the AAC copy returned false.
                    final String finalAudioOutputPath2 = getAudioPath("" + System.currentTimeMillis(), "mp3");

                    boolean ret_value2 =
                            NativeKit.getInstance().process(new String[]{
                                    "-i", videoInputPath,
                                    "-ss", "00:00:00",
                                    "-t", "00:00:05",
                                    "-vn",
                                    "-acodec", "copy",
                                    "-y",
                                    finalAudioOutputPath2
                            });

                    if (ret_value2) {

                        sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());

                    } else {

                        // Final MKV attempt, into a WAV file.
                        final String finalAudioOutputPath3 = getAudioPath("" + System.currentTimeMillis(), "wav");

                        boolean ret_value3 =
                                NativeKit.getInstance().process(new String[]{
                                        "-i", videoInputPath,
                                        "-ss", "00:00:00",
                                        "-t", "00:00:05",
                                        "-vn",
                                        "-acodec", "copy",
                                        "-y",
                                        finalAudioOutputPath3
                                });

                        if (ret_value3) {

                            sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "wav", getApplicationContext());

                        } else {

                            sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                        }

                    }
                }
            }
        }).start();

    }


    //========================== Looking Audio codec for MPEG video extensions ===================//

    private void findAudioCodecFromMPEG(final String videoInputPath) {

        // MPEG uses the same AAC, MP3, WAV order as MKV.
        final String finalAudioOutputPath = getAudioPath("" + System.currentTimeMillis(), "aac");

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret_value =
                        NativeKit.getInstance().process(new String[]{
                                "-i", videoInputPath,
                                "-ss", "00:00:00",
                                "-t", "00:00:05",
                                "-vn",
                                "-acodec", "copy",
                                "-y",
                                finalAudioOutputPath
                        });

                if (ret_value) {
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());
                } else {

                    // Second MPEG attempt, run after the AAC copy failed.
                    final String finalAudioOutputPath2 = getAudioPath("" + System.currentTimeMillis(), "mp3");

                    boolean ret_value2 =
                            NativeKit.getInstance().process(new String[]{
                                    "-i", videoInputPath,
                                    "-ss", "00:00:00",
                                    "-t", "00:00:05",
                                    "-vn",
                                    "-acodec", "copy",
                                    "-y",
                                    finalAudioOutputPath2
                            });

                    if (ret_value2) {

                        sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());

                    } else {

                        // Final MPEG attempt; a false result leads to the "fall" broadcast.
                        final String finalAudioOutputPath3 = getAudioPath("" + System.currentTimeMillis(), "wav");

                        boolean ret_value3 =
                                NativeKit.getInstance().process(new String[]{
                                        "-i", videoInputPath,
                                        "-ss", "00:00:00",
                                        "-t", "00:00:05",
                                        "-vn",
                                        "-acodec", "copy",
                                        "-y",
                                        finalAudioOutputPath3
                                });

                        if (ret_value3) {

                            sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "wav", getApplicationContext());

                        } else {

                            sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                        }

                    }
                }
            }
        }).start();
    }


    //========================== Looking Audio codec for ASF video extensions ===================//

    private void findAudioCodecFromASF(final String videoInputPath) {

        // ASF gets a single WMA attempt with no fallback format, so a failed copy goes straight to
        // "fall".
        final String finalAudioOutputPath = getAudioPath("" + System.currentTimeMillis(), "wma");

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret_value =
                        NativeKit.getInstance().process(new String[]{
                                "-i", videoInputPath,
                                "-ss", "00:00:00",
                                "-t", "00:00:05",
                                "-vn",
                                "-acodec", "copy",
                                "-y",
                                finalAudioOutputPath
                        });

                if (ret_value) {
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "wma", getApplicationContext());
                } else {

                    // Failure path of the single ASF attempt.
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

                }
            }
        }).start();
    }


    //========================== Looking Audio codec for AVI video extensions ===================//

    private void findAudioCodecFromAVI(final String videoInputPath) {

        // AVI is tried only as MP3, in one attempt with no fallback.
        final String finalAudioOutputPath = getAudioPath("" + System.currentTimeMillis(), "mp3");

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret_value =
                        NativeKit.getInstance().process(new String[]{
                                "-i", videoInputPath,
                                "-ss", "00:00:00",
                                "-t", "00:00:05",
                                "-vn",
                                "-acodec", "copy",
                                "-y",
                                finalAudioOutputPath
                        });

                if (ret_value) {
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());
                } else {

                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

                }
            }
        }).start();

    }


    //========================== Looking Audio codec for wmv video extensions ===================//

    private void findAudioCodecFromWMV(final String videoInputPath) {

        // WMV, like ASF, is tried only as WMA.
        final String finalAudioOutputPath = getAudioPath("" + System.currentTimeMillis(), "wma");

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret_value =
                        NativeKit.getInstance().process(new String[]{
                                "-i", videoInputPath,
                                "-ss", "00:00:00",
                                "-t", "00:00:05",
                                "-vn",
                                "-acodec", "copy",
                                "-y",
                                finalAudioOutputPath
                        });

                if (ret_value) {
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "sucess", "wma", getApplicationContext());
                } else {
                    sendBroadCast(process_id, "com.rensaro.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());

                }
            }
        }).start();

    }

    /**
     * Builds the temp-file path "<dir>/MusicEditor/.Temp/<name>.<extension>" and creates the
     * directory when it is absent. On KitKat and later, primary external storage is always used.
     * Earlier versions prefer the SECONDARY_STORAGE directory from the environment, unless it has
     * too little free space or the folder cannot be created there.
     */
    @NonNull
    public static String getAudioPath(String Audioname, String extension) {
        File file;
        //=================== KitKat and later: primary external storage ===================================//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/.Temp");
            if (!file.exists())
                file.mkdirs();
        } else {
            //============= Secondary storage when available ==============//
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor/.Temp");
                // 150 * 1000 * 1000 = 150,000,000 bytes; secondary storage with less free space
                // than that is skipped in favour of primary storage.
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < (150 * 1000 * 1000)) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/.Temp");
                    if (!file.exists())
                        file.mkdirs();
                } else if (!file.exists()) {
                    //================================ Fall back to primary storage if the folder can't be created ==============================//
                    if (!file.mkdirs()) {
                        // Reached when mkdirs on secondary storage returns false, so the path
                        // falls back to primary storage.
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/.Temp");
                        if (!file.exists())
                            file.mkdirs();
                    }
                }
                //================================ No ExternalSDCard path ==============================//
            } else {
                // No SECONDARY_STORAGE variable is set, so primary external storage is the only
                // choice.
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/.Temp");
                if (!file.exists())
                    file.mkdirs();
            }
        }

        // E.g. name "12345" and extension "aac" give ".../MusicEditor/.Temp/12345.aac". The name
        // is used as given, so callers pass a millisecond timestamp to keep files apart.
        return file.getAbsolutePath() + "/" + Audioname + "." + extension;
    }

    /**
     * Final step of every probe, called from its worker thread: it announces the result, then ends
     * the recorded process and AudioCutProcess.
     */
    public void sendBroadCast(int processId, String actionname, String status, String audioCodec, @NonNull Context context) {
        Intent intent = new Intent();
        // Receivers match on the action string passed in; every caller here passes the same codec
        // broadcast action.
        intent.setAction(actionname);
        intent.putExtra("status", status);
        intent.putExtra("audio_codec", audioCodec);
        context.sendBroadcast(intent);
        // Runs after sendBroadcast, so the result is dispatched before the recorded process is
        // ended; if no match was found, process_id is still 0 here.
        android.os.Process.killProcess(processId);
        context.stopService(new Intent(context, AudioCutProcess.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients use only startService and the broadcast.
        return null;
    }
}
