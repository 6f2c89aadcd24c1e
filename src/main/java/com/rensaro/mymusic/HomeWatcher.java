package com.rensaro.mymusic;

/**
 * Watches the home button for an OnHomePressedListener. No screen starts a watch, so stopping one
 * has nothing to release.
 */
public class HomeWatcher {

    public void stopWatch() {
    }
}
