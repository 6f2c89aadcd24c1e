/*
 * Wraps the private SharedPreferences file "videosettings", with one getter and setter pair per
 * stored value. The constructor opens the file and keeps a single Editor that every setter reuses.
 * Each setter writes one key and calls commit, which saves to disk synchronously before returning.
 * Getters return a fixed default when the key is absent. getSettings keeps the first instance in a
 * static field so callers share it.
 */
package com.elvania.ffmpeg;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Settings {
    @NonNull
    private String VidsSegParseCounter = "VidsSegParseCounter";

    @NonNull
    private String RatingCounter = "RatingCounter";
    @NonNull
    private String Repeataudio = "repeatAudio";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    @NonNull
    private String COUNTER = "COUNTER";
    @NonNull
    private String InappCounter = "InappCounter";
    @NonNull
    private String neverFlag = "neverFlag";
    @NonNull
    private String isFirstUsed = "isFirstUsed";
    @NonNull
    private String isNoUse = "isNoUse";
    @NonNull
    private String ratingFlag = "ratingFlag";
    @NonNull
    private String purchaseFlag = "purchaseFlag";
    @NonNull
    private String adsCounterMainScreen = "adsCounterMainScreen";
    @NonNull
    private String adsCounterListScreen = "adsCounterListScreen";
    @NonNull
    private String adsCounterFirstTime = "adsCounterFirstTime";
    @NonNull
    private String adsDownload = "adsDownload";
    @NonNull
    private String appVersionNew = "appVersionNew";
    @NonNull
    private String appVersionPrev = "appVersionPrev";
    @NonNull
    private String appVersionflagSetUnset = "appVersionflagSetUnset";

    @NonNull
    private String queryTime = "queryTime";
    @NonNull
    private String queryFireTime = "queryFireTime";
    @NonNull
    private String queryFlag = "queryFlage";
    @NonNull
    private String videoCount = "videoCount";
    @NonNull
    private String videoLimit = "videoLimit";
    @NonNull
    private String userType = "userType";
    @NonNull
    private String userVersion = "userVersion";
    @NonNull
    private String VIDEO_TEXT_SETTINGS = "videosettings";
    @NonNull
    private String VidsSegments = "VidsSegments";
    @NonNull
    private String VidsSegAppCounter = "VidsSegAppCounter";
    @NonNull
    private String MultiParseCounter = "VidsSegParseCounter";
    @NonNull
    private String MultiAppCounter = "VidsSegParseCounter";
    @NonNull
    private String MultiVolume = "MultiVolume";
    @NonNull
    private String FailedFlag = "FailedFlag";
    @NonNull
    private String SUCCESS_VIDEO_CONVERSION = "SUCCESS_VIDEO_CONVERSION";
    @NonNull
    private String Successflag = "Successflag";
    @NonNull
    private String WaitFlag = "WaitFlag";
    private static Settings settings;
     @NonNull
    private  String segmentcounter="segmentcounter";
    /**
     * Holding one Editor works because each setter commits right after its put, so no edits stay
     * pending between calls.
     */
    public Settings(@NonNull Context context) {
        appSharedPrefs = context.getSharedPreferences(VIDEO_TEXT_SETTINGS,
                Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Only the first call's context is used; later calls return the cached instance and ignore
     * their argument.
     */
    public static Settings getSettings(@NonNull Context applicationContext) {

        if (settings == null) {
            settings = new Settings(applicationContext);
        }
        return settings;
    }

    /**
     * Stored as an int, so it must be read back through getCounter; reading a key with a different
     * type than it was written with throws ClassCastException.
     */
    public void setCounter(int counter) {
        prefsEditor.putInt(COUNTER, counter).commit();
    }

    public int getCounter() {
        return appSharedPrefs.getInt(COUNTER, 0);
    }

    public void setPurchaseFlag(boolean flag) {
        prefsEditor.putBoolean(purchaseFlag, flag).commit();
    }

    public boolean getPurchaseFlag() {
        return appSharedPrefs.getBoolean(purchaseFlag, false);
    }

    public boolean getNeverFlag() {
        return appSharedPrefs.getBoolean(neverFlag, false);

    }

    public void setNeverFlag(boolean flag) {
        prefsEditor.putBoolean(neverFlag, flag).commit();
    }

    public boolean getRatingFlag() {
        return appSharedPrefs.getBoolean(ratingFlag, false);
    }

    public void setRatingFlag(boolean flag) {
        prefsEditor.putBoolean(ratingFlag, flag).commit();
    }

    /**
     * Defaults to true, so a fresh install reports first use until setFirstUseFlag(false) is
     * committed.
     */
    public boolean getFirstUseFlag() {
        return appSharedPrefs.getBoolean(isFirstUsed, true);
    }

    public void setFirstUseFlag(boolean flag) {
        prefsEditor.putBoolean(isFirstUsed, flag).commit();
    }

    public void setVideoCount(int count) {
        prefsEditor.putInt(videoCount, count).commit();
    }

    public int getVideoCount() {
        return appSharedPrefs.getInt(videoCount, 0);
    }

    /**
     * Stored under the key "userVersion"; getUser returns 1 until something is written.
     */
    public void setUser(int used) {
        prefsEditor.putInt(userVersion, used).commit();
    }

    public int getUser() {
        return appSharedPrefs.getInt(userVersion, 1);
    }

    /**
     * Stored under the key "isNoUse", with a default of 1 when absent.
     */
    public void setAppOpen(int user) {
        prefsEditor.putInt(isNoUse, user).commit();
    }

    public int getAppOpen() {
        return appSharedPrefs.getInt(isNoUse, 1);
    }

    /**
     * These counters are stored as long values, so they must always be written with the long
     * setters below to stay readable.
     */
    public long getAdsCounterMainScreen() {
        return appSharedPrefs.getLong(adsCounterMainScreen, 0);
    }

    public void setAdsCounterMainScreen(long time) {
        prefsEditor.putLong(adsCounterMainScreen, time).commit();
    }

    public long getAdsCounterListScreen() {
        return appSharedPrefs.getLong(adsCounterListScreen, 0);
    }

    public void setAdsCounterListScreen(long time) {
        prefsEditor.putLong(adsCounterListScreen, time).commit();
    }

    public void setAdsAppDownload(boolean flage) {
        prefsEditor.putBoolean(adsDownload, flage).commit();
    }

    public boolean getAdsAppDownload() {
        return appSharedPrefs.getBoolean(adsDownload, false);
    }

    public void setAdsFirstTime(boolean flage) {
        prefsEditor.putBoolean(adsCounterFirstTime, flage).commit();
    }

    /**
     * Defaults to true, unlike most flags here, which default to false.
     */
    public boolean getAdsFirstTime() {
        return appSharedPrefs.getBoolean(adsCounterFirstTime, true);
    }

    public void setUserType(int usertype) {
        prefsEditor.putInt(userType, usertype).commit();
    }

    public int getUserType() {
        return appSharedPrefs.getInt(userType, 1);
    }

    public void setVideoLimit(int count) {
        prefsEditor.putInt(videoLimit, count).commit();
    }

    /**
     * Returns 10 when no limit has been saved.
     */
    public int getVideoLimit() {
        return appSharedPrefs.getInt(videoLimit, 10);
    }

    //New Version Code
    public void setNewVersionCode(String code) {
        prefsEditor.putString(appVersionNew, code).commit();
    }

    @Nullable
    public String getNewVersionCode() {
        // Version codes are kept as strings with a default of "0", so callers get "0" before any
        // code is saved.
        return appSharedPrefs.getString(appVersionNew, "0");
    }

    //Prev Version Code
    public void setPrevVersionCode(String code) {
        prefsEditor.putString(appVersionPrev, code).commit();
    }

    @Nullable
    public String getPrevVersionCode() {
        return appSharedPrefs.getString(appVersionPrev, "0");
    }

    //flag to check whether to set or unset Version Code
    public void setVersionCodeSetUnset(boolean flag) {
        prefsEditor.putBoolean(appVersionflagSetUnset, flag).commit();
    }

    /**
     * Defaults to true when never set.
     */
    public boolean getVersionCodeSetUnset() {
        return appSharedPrefs.getBoolean(appVersionflagSetUnset, true);
    }

    public void set_Video_success_convert(boolean flag) {
        prefsEditor.putBoolean(SUCCESS_VIDEO_CONVERSION, flag).commit();
    }

    public boolean get_Video_success_convert() {
        return appSharedPrefs.getBoolean(SUCCESS_VIDEO_CONVERSION, false);
    }

    public void set_segmentcounter(int counter) {
        prefsEditor.putInt(segmentcounter, counter).commit();
    }

    public int get_segmentcounter() {
        // Returns 0 until set_segmentcounter has run.
        return appSharedPrefs.getInt(segmentcounter, 0);
    }

    public void SetSuccessFlagVideo(int flag){
        prefsEditor.putInt(Successflag, flag).commit();
    }
    /**
     * Returns 0 until SetSuccessFlagVideo stores a value.
     */
    public int getSuccessFlagVideo() {
        return appSharedPrefs.getInt(Successflag, 0);
    }
 }
