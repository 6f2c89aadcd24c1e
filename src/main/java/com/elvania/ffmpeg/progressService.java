package com.elvania.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Holds the running job's total duration, extra "totaltime" in ms (may be null), which
 * servicestart.progresscal() divides the progress by.
 */
public class progressService extends Service {

    @Nullable
    public static String TotalTime;

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null) {
            TotalTime = intent.getStringExtra("totaltime");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
