/*
 * Static holder of app-wide values, shared by every caller in the process.
 */
package com.elvania.ffmpeg;

import android.support.annotation.NonNull;

import com.rensaro.mymusic.LeftMenuList;

import java.util.ArrayList;
import java.util.List;

public class MyResources {

    static Settings settings;
    public static int progressVal = 0;
    public static String strVidPath = "";
    public static boolean activity = true;
    public static String strname = "";
    @NonNull
    public static String Myoutputpath = "";
    @NonNull
    public static List<LeftMenuList> listLeftmenu = new ArrayList<>();

    /**
     * Empties the shared list and returns that same instance, so items a caller adds stay visible
     * through listLeftmenu.
     */
    @NonNull
    public static List<LeftMenuList> listItems() {
        listLeftmenu.clear();
        return listLeftmenu;
    }


}
