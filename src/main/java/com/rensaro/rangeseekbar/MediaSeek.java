package com.rensaro.rangeseekbar;

/**
 * One track's window for a WindowedSeekBar: the initial left and right values (floor and
 * ceiling). The name and the bar's scale (min, max) are taken but not read by anyone.
 */
public class MediaSeek {

    private double lv, rv;

    public MediaSeek(String name, int min, int max, double lv, double rv) {
        this.lv = lv;
        this.rv = rv;
    }

    public double getLv() {
        return lv;
    }

    public double getRv() {
        return rv;
    }
}
