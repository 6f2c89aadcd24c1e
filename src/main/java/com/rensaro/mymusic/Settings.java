/*
 * Stores three values in the private "videosettings" preferences file: a day counter, a weekday
 * number and an enabled switch. getSettings lazily creates one shared instance, but the
 * constructor is public, so other instances over the same file can also exist. Each setter commits
 * at once through that instance's single Editor.
 */
package com.rensaro.mymusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Calendar;

public class Settings {
    private static Settings settings;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    @NonNull
    private String dayCount = "dayCount";
    @NonNull
    private String weekDay = "weekDay";
    @NonNull
    private String enable = "enable";
    @NonNull
    private String VIDEO_TEXT_SETTINGS = "videosettings";

    public Settings(@NonNull Context context) {

        appSharedPrefs = context.getSharedPreferences(this.VIDEO_TEXT_SETTINGS,
                Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    public static Settings getSettings(@NonNull Context context) {
        if (settings == null) {
            settings = new com.rensaro.mymusic.Settings(context);
        }

        return settings;
    }

    public void setDayCount(int value) {
        prefsEditor.putInt(dayCount, value).commit();
    }

    public int getDayCount() {
        // Zero until a value has been saved.
        return appSharedPrefs.getInt(dayCount, 0);
    }

    public void setWeekDay(int value) {
        prefsEditor.putInt(weekDay, value).commit();
    }

    public int getWeekDay() {
        // When unset, returns today's weekday counted from 0: Calendar numbers Sunday as 1 through
        // Saturday as 7, so Sunday gives 0 and Saturday gives 6.
        return appSharedPrefs.getInt(weekDay, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    public boolean getEnable() {
        // False until a value has been saved.
        return appSharedPrefs.getBoolean(enable, false);
    }

    public void setEnable(boolean value) {
        prefsEditor.putBoolean(enable, value).commit();
    }

}
