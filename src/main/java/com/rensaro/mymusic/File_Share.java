/*
 * Keeps a set of string values in one private SharedPreferences file named "filedir": six
 * directory paths, which read back as "/" when unset, and seven flags stored as text, which read
 * back as "true" when unset. One lazily created instance holds the preferences and a single Editor
 * that every setter shares. Each save method writes one key and commits it at once, and each
 * getter reads that key back or returns its default. Callers must obtain the instance through
 * getFile_ShareObject with a Context before calling any other method.
 */
package com.rensaro.mymusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class File_Share {

    /**
     * These strings are the keys under which values are stored, so changing one makes values saved
     * under the old key unreachable.
     */
    @NonNull
    private String playerActivity = "playerActivity";
    @NonNull
    private String galleryActivity = "galleryActivity";
    @NonNull
    private String back_progress_Activity = "back_progress_Activity";
    @NonNull
    private String back_mixActivity = "back_mixActivity";
    @NonNull
    private String FaceboookInputGallery = "FaceboookInputGallery";
    @NonNull
    private String Facebook_Progress_Activity = "Facebook_Progress_Activity";
    @NonNull
    private String prefName = "filedir";
    @NonNull
    private String file_path = "file_path";
    @NonNull
    private String trimPath = "trimPath";
    @NonNull
    private String mergePath = "mergePath";
    @NonNull
    private String conPath = "conPath";
    @NonNull
    private String tagPath = "tagPath";
    @NonNull
    private String mixPath = "mixPath";
    /**
     * The stored key is "defoult_flag3", which differs from the field name; both the getter and
     * the setter use this key.
     */
    @NonNull
    private String defoult_flag = "defoult_flag3";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Shared instance; the Context passed on the first call is the one used to open the
     * preferences file.
     */
    private static File_Share file_share;

    /**
     * Private, so getFile_ShareObject is the only way to create an instance; it opens the file in
     * private mode and creates the one Editor that every setter reuses.
     */
    private File_Share(@NonNull Context context) {
        this.appSharedPrefs = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Creates the instance on the first call only; the context argument is ignored on later calls.
     */
    public static File_Share getFile_ShareObject(@NonNull Context context) {
        if (file_share == null) {
            file_share = new File_Share(context);
        }
        return file_share;
    }

    /**
     * commit() writes to disk synchronously on the calling thread, and its boolean result is
     * discarded; the other save methods work the same way.
     */
    public void saveFileDir(String path) {
        prefsEditor.putString(file_path, path).commit();
    }

    @Nullable
    public String getFileDir() {
        // Returns "/" when no directory has been saved yet; the other path getters use the same
        // default.
        return appSharedPrefs.getString(file_path, "/");
    }

    public void saveTrimFileDir(String path) {
        prefsEditor.putString(trimPath, path).commit();
    }

    @Nullable
    public String getTrimFileDir() {
        return appSharedPrefs.getString(trimPath, "/");
    }

    public void saveMergeFileDir(String path) {
        prefsEditor.putString(mergePath, path).commit();
    }

    @Nullable
    public String getMergeFileDir() {
        return appSharedPrefs.getString(mergePath, "/");
    }

    public void saveConFileDir(String path) {
        prefsEditor.putString(conPath, path).commit();
    }

    @Nullable
    public String getConFileDir() {
        return appSharedPrefs.getString(conPath, "/");
    }

    public void saveTagFileDir(String path) {
        prefsEditor.putString(tagPath, path).commit();
    }

    @Nullable
    public String getTagFileDir() {
        return appSharedPrefs.getString(tagPath, "/");
    }

    public void saveMixFileDir(String path) {
        prefsEditor.putString(mixPath, path).commit();
    }

    @Nullable
    public String getMixFileDir() {
        return appSharedPrefs.getString(mixPath, "/");
    }

    /**
     * Flags are stored as strings, not booleans, so any text can be saved, and the getters return
     * the literal "true" for a key that has never been written.
     */
    public void savePlayerActivityFlag(String flag) {
        prefsEditor.putString(playerActivity, flag).commit();
    }

    @Nullable
    public String getPlayerActivityFlag() {
        return appSharedPrefs.getString(playerActivity, "true");
    }

    public void saveGalleryFlag(String flag) {
        prefsEditor.putString(galleryActivity, flag).commit();
    }

    @Nullable
    public String getGalleryFlag() {
        return appSharedPrefs.getString(galleryActivity, "true");
    }

    public void saveProgressBackFlag(String flag) {
        prefsEditor.putString(back_progress_Activity, flag).commit();
    }

    @Nullable
    public String getProgressBackFlag() {
        return appSharedPrefs.getString(back_progress_Activity, "true");
    }

    public void saveMixBackFlag(String flag) {
        prefsEditor.putString(back_mixActivity, flag).commit();
    }

    @Nullable
    public String getMixBackFlag() {
        return appSharedPrefs.getString(back_mixActivity, "true");
    }

    public void saveGalleryFacebookFlag(String flag) {
        prefsEditor.putString(FaceboookInputGallery, flag).commit();
    }

    @Nullable
    public String getGalleryFacebookFlag() {
        return appSharedPrefs.getString(FaceboookInputGallery, "true");
    }

    public void saveProgressActivityFacebookFlag(String flag) {
        prefsEditor.putString(Facebook_Progress_Activity, flag).commit();
    }

    @Nullable
    public String getProgressActivityFacebookFlag() {
        return appSharedPrefs.getString(Facebook_Progress_Activity, "true");
    }

    /**
     * Named set rather than save, but it works like the other flag setters, writing the
     * "defoult_flag3" key.
     */
    public void setDefoultFlag3(String flag) {
        prefsEditor.putString(defoult_flag, flag).commit();
    }

    @Nullable
    public String getDefoultFlag3() {
        return appSharedPrefs.getString(defoult_flag, "true");
    }
}
