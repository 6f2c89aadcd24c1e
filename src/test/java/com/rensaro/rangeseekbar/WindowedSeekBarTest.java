/*
 * Inflates the range bar from its layout at 1000 px over the whole track, then replays five
 * touches and checks what its listener reports.
 */
package com.rensaro.rangeseekbar;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.rensaro.mymusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowedSeekBarTest {

    /** Set up as the mix screen does, a drag reports both thumbs in percent of the track, which
     *  the screen turns into ms: sour 1 while moving, 2 when lifted; the right thumb stops at the left. */
    @Test
    public void dragReportsThumbsInPercent() {
        WindowedSeekBar bar = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.videorange_seekbar_view, null).findViewById(R.id.windowedseekbar);
        bar.setViewWidth(1000);
        bar.showWholeTrack();
        bar.setLeftThumb(0);
        bar.setRightThumb(100);
        final List<String> calls = new ArrayList<>();
        bar.setSeekBarChangeListener(new WindowedSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int left, int leftPx, int right, int rightPx, int window, int sour) {
                calls.add(left + "-" + right + ":" + sour);
            }

            @Override
            public void SeekBarStop(int thumb) {
            }
        });
        // r is 12 dp in pixels, taken as each end's inset; w is the travel left between the
        // insets, so x = r + f·w maps f from 0 to 1 onto 0 to 100 percent.
        float r = 12 * bar.getResources().getDisplayMetrics().density, w = 1000 - 2 * r;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        // Press the left thumb, move it to 25, lift it at 50. Then press the right thumb and lift
        // it at 0, where it stops at the left thumb's 50.
        float[] at = {0, 0.25f, 0.5f, 1, 0};
        for (int i = 0; i < actions.length; i++) {
            bar.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], r + at[i] * w, 20, 0));
        }
        // The press itself reports nothing; the move reports sour 1 and each lift reports sour 2.
        assertEquals(Arrays.asList("25-100:1", "50-100:2", "50-50:2"), calls);
    }
}
