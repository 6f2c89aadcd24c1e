/*
 * Runs one pass per start. If reminders are enabled in Settings, it counts changes of weekday
 * between starts. Once the count has reached seven, it posts a notification that opens
 * AudioEdit_MainActivity and resets the count. The weekday and count persist in Settings, and the
 * service stops itself at the end of onCreate.
 */
package com.rensaro.mymusic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CheckRecentRun extends Service {

    @NonNull
    private static Long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000l;

    @NonNull
    private static Long MILLISECS_PER_MIN = 60 * 1000l;

    /**
     * One minute: 60 * 1000 = 60,000 milliseconds.
     */
    private static long delay = MILLISECS_PER_MIN * 1;

    private static final String TAG = "CheckRecentPlay";

    @Override
    public void onCreate() {
        super.onCreate();

        Settings settings = Settings.getSettings(this);
        if (settings.getEnable()) {
            // The threshold is checked before counting, so the notification goes out on the first
            // start after the seventh change, and that start records no weekday.
            if (settings.getDayCount() >= 7) {
                sendNotification();
                settings.setDayCount(0);

            } else {
                int currentDayOfWeek = Calendar.getInstance().get(
                        Calendar.DAY_OF_WEEK);

                // The count advances only when the weekday differs from the stored one. With 2
                // (Monday) stored and today 3 (Tuesday), the count rises by one and 3 is stored; a
                // second start on Tuesday changes nothing.
                if (currentDayOfWeek != settings.getWeekDay()) {
                    settings.setDayCount(settings
                            .getDayCount() + 1);
                    settings
                            .setWeekDay(currentDayOfWeek);
                }
            }
        }

        // Stops after one pass; the START_STICKY return only matters if the system restarts the
        // service.
        this.stopSelf();

    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void sendNotification() {

        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);

        @NonNull
        Intent notificationIntent = new Intent(this,
                AudioEdit_MainActivity.class);

        // FLAG_UPDATE_CURRENT reuses a matching pending intent and updates its extras. Auto-cancel
        // removes the notification once it is tapped.
        PendingIntent intent = PendingIntent.getActivity(this, 131314,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this);

        builder.setAutoCancel(true);
        builder.setContentIntent(intent);
        builder.setContentTitle("Audio Editor");
        builder.setContentText("Start Creating Awesome Ringtones, Audio Editing, Merging & more...");
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker("Start Creating Awesome Ringtones, Audio Editing, Merging & more...");
        builder.setWhen(System.currentTimeMillis());
        Notification n = builder.getNotification();

        // Fixed id, so each new notification replaces the previous one.
        mNotificationManager.notify(131315, n);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

}
