package com.rensaro.seekbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    private static final int WIDTH = 1000;

    private static void drag(RangeSeekBar<?> bar, float from, float to) {
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 20, 0));
    }

    /** Drags report the range in the min's number class, the min never passes the max, and the
     *  setters (called from the callback, as the omit screen does) report nothing. */
    @Test
    public void dragsReportTheRangeAndSettersDoNotReport() {
        final RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(0, 10000, RuntimeEnvironment.getApplication());
        bar.layout(0, 0, WIDTH, 60);
        final List<int[]> calls = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> b, Integer minValue, Integer maxValue, boolean iosTouch) {
                calls.add(new int[]{minValue, maxValue});
                bar.setSelectedMaxValue(maxValue);
                bar.setSelectedMinValue(minValue);
            }
        });

        drag(bar, 0, WIDTH / 2f);            // min thumb to the middle
        drag(bar, WIDTH, 0);                 // max thumb stops at the min thumb
        bar.setSelectedMinValue(2000);       // a setter moves the thumb silently
        drag(bar, WIDTH / 2f, WIDTH);        // max thumb back to the end
        assertEquals(3, calls.size());
        assertArrayEquals(new int[]{5000, 10000}, calls.get(0));
        assertArrayEquals(new int[]{5000, 5000}, calls.get(1));
        assertArrayEquals(new int[]{2000, 10000}, calls.get(2));
    }
}
