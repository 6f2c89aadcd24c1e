package com.rensaro.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with a left and a right thumb that mark a window of a track, inflated from
 * videorange_seekbar_view. The owner gives the width in pixels (setViewWidth), places the thumbs at
 * both ends (showWholeTrack) and then sets them in percent of the track. A drag reports the thumbs in percent
 * 0..100 and in pixels along the bar.
 */
public class WindowedSeekBar extends View {

    private int viewWidth;
    // Thumb positions in pixels from the start of the track, 0..trackLength().
    private float leftThumbX, rightThumbX;
    // Which thumb the finger holds: 1 left, 2 right, 0 none.
    private int selectedThumb = 0;
    private final float thumbRadius, lineHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;

    public WindowedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    public void setViewWidth(int width) {
        viewWidth = width;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Puts the thumbs at both ends of the width given to setViewWidth, so the window is the whole
     * track.
     */
    public void showWholeTrack() {
        leftThumbX = 0;
        rightThumbX = trackLength();
        invalidate();
    }

    public void setLeftThumb(double percent) {
        leftThumbX = (float) (percent * trackLength() / 100);
        invalidate();
    }

    public void setRightThumb(double percent) {
        rightThumbX = (float) (percent * trackLength() / 100);
        invalidate();
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float trackLength() {
        return viewWidth - 2 * thumbRadius;
    }

    private int percent(float x) {
        return Math.round(x * 100 / trackLength());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec),
                resolveSize((int) (3 * thumbRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float left = thumbRadius + leftThumbX, right = thumbRadius + rightThumbX;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawRect(thumbRadius, cy - lineHeight / 2, viewWidth - thumbRadius, cy + lineHeight / 2, paint);
        paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        canvas.drawRect(left, cy - lineHeight / 2, right, cy + lineHeight / 2, paint);
        paint.setColor(selectedThumb == 1 ? Color.rgb(0xFF, 0x98, 0x00) : Color.rgb(0x00, 0x99, 0xCC));
        canvas.drawCircle(left, cy, thumbRadius, paint);
        paint.setColor(selectedThumb == 2 ? Color.rgb(0xFF, 0x98, 0x00) : Color.rgb(0x00, 0x99, 0xCC));
        canvas.drawCircle(right, cy, thumbRadius, paint);
    }

    /**
     * A touch takes the nearer thumb (when both sit together, the one on the finger's side); the
     * left thumb never passes the right one. While the finger moves the listener gets sour 1, when
     * it is lifted sour 2 and then SeekBarStop with the thumb let go. The arguments are the left
     * thumb in percent and in pixels, the right thumb in percent and in pixels, and the window
     * between them in pixels.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = Math.max(0, Math.min(trackLength(), event.getX() - thumbRadius));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float toLeft = Math.abs(x - leftThumbX), toRight = Math.abs(x - rightThumbX);
            if (toLeft == toRight) {
                selectedThumb = x < leftThumbX ? 1 : 2;
            } else {
                selectedThumb = toLeft < toRight ? 1 : 2;
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (selectedThumb == 0) {
                return true;
            }
            if (selectedThumb == 1) {
                leftThumbX = Math.min(x, rightThumbX);
            } else {
                rightThumbX = Math.max(x, leftThumbX);
            }
            int released = selectedThumb;
            if (action == MotionEvent.ACTION_UP) {
                selectedThumb = 0;
            }
            invalidate();
            if (listener != null) {
                listener.SeekBarValueChanged(percent(leftThumbX), (int) leftThumbX, percent(rightThumbX),
                        (int) rightThumbX, (int) (rightThumbX - leftThumbX), action == MotionEvent.ACTION_UP ? 2 : 1);
                if (action == MotionEvent.ACTION_UP) {
                    listener.SeekBarStop(released);
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            selectedThumb = 0;
            invalidate();
        }
        return true;
    }

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int leftThumbValue, int rightThumb, int rightThumbValue, int windowLength, int sour);

        void SeekBarStop(int thumb);
    }
}
