package com.elvania.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Receives a worker's result, extra "flag" (2 ffmpeg succeeded, 3 failed; "intent" tells audio or
 * video), and stores it as the success flag that servicestart's monitors and the progress screen
 * wait on.
 */
public class SucessFlagGetService extends Service {

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null) {
            Settings.getSettings(this).SetSuccessFlagVideo(intent.getIntExtra("flag", 3));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
