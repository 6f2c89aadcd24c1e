package com.rensaro.seekbar;

import android.content.Context;

/**
 * A second range bar that only follows another one's range through the setters; the omit screen
 * keeps it disabled and invisible, so it is a RangeSeekBar under its own name.
 */
public class RangePlaySeekBar<T extends Number> extends RangeSeekBar<T> {

    public RangePlaySeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(absoluteMinValue, absoluteMaxValue, context);
    }
}
