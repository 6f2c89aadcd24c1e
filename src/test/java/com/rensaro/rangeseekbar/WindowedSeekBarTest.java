package com.rensaro.rangeseekbar;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.rensaro.mymusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowedSeekBarTest {

    private static final int WIDTH = 1000;

    /** Set up as the mix screen does, a drag gives thumbs in percent that its formula turns into
     *  ms (floor + span / 100 * percent); moves send sour 1, lifting the finger sour 2. */
    @Test
    public void dragGivesPercentsTheMixScreenTurnsIntoMs() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.videorange_seekbar_view, null);
        WindowedSeekBar bar = (WindowedSeekBar) row.findViewById(R.id.windowedseekbar);
        bar.setViewWidth(WIDTH);
        bar.getLayoutParams().width = bar.getWidth1();
        bar.temp();
        bar.setLeftThumb(0);
        bar.setRightThumb(100);
        bar.layout(0, 0, WIDTH, 60);
        final List<int[]> calls = new ArrayList<>();
        bar.setSeekBarChangeListener(new WindowedSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int leftThumbValue, int rightThumb, int rightThumbValue, int windowLength, int sour) {
                calls.add(new int[]{leftThumb, rightThumb, sour});
            }

            @Override
            public void SeekBarStop(int thumb) {
            }
        });
        double floor = 0, span = 20000;

        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, WIDTH / 4f, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, WIDTH / 2f, 20, 0));
        assertEquals(2, calls.size());
        assertEquals(1, calls.get(0)[2]);
        int[] last = calls.get(1);
        assertEquals(2, last[2]);
        assertEquals(10000, floor + span / 100 * last[0], 0);
        assertEquals(20000, floor + span / 100 * last[1], 0);

        // the right thumb stops at the left one
        bar.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, WIDTH, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 0, 20, 0));
        last = calls.get(2);
        assertEquals(50, last[0]);
        assertEquals(50, last[1]);
    }
}
