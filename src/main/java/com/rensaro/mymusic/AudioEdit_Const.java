package com.rensaro.mymusic;

/**
 * Ad settings. The AdMob ids are fetched at run time by MyTracker.FatchStartApps, which sets
 * ADMOB_FETCH_IDS; until then no AdMob ad is requested.
 */
public class AudioEdit_Const {
    public static final boolean isActive_adMob = true;
    public static boolean ADMOB_FETCH_IDS = false;
    public static String ADMOB_INTER_AD = "";
    public static String ADMOB_BANNER_AD = "";
    public static String ADMOB_NATIVE_AD = "";
    public static String ADMOB_APP_ID = "";
    public static final String FB_BANNER_AD_PUB_ID = "";
    public static final String FB_NATIVE_AD_PUB_ID = "";
}
