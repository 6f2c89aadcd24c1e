/*
 * Keeps the two thumbs as fractions of the bar, with the min thumb never past the max one. It maps
 * them to pixels for drawing and touch, and back to values of the caller's number type for the
 * listener. The setters move thumbs from code without notifying anyone; only the move steps of a
 * drag call the listener. The pixel mapping reads getWidth(), so touch positions are only
 * meaningful after layout.
 */
package com.rensaro.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. It is built in
 * code and starts with the whole range selected. The thumbs are kept as normalised values 0..1 and
 * handed out in the number class of the minimum (Integer, Long, Double...).
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Kept only so that its runtime class picks the type normalizedToValue returns.
     */
    private final T absoluteMinValue;
    /**
     * The bounds are held as doubles, so one mapping serves every Number type.
     */
    private final double absoluteMin, absoluteMax;
    /**
     * Fractions of the range: 0 is the absolute minimum and 1 the maximum. normalizedMinValue
     * never exceeds normalizedMaxValue.
     */
    private double normalizedMinValue = 0d, normalizedMaxValue = 1d;
    // Which thumb the finger holds: 1 min, 2 max, 0 none.
    private int pressedThumb = 0;
    private final float thumbRadius, lineHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        absoluteMin = absoluteMinValue.doubleValue();
        absoluteMax = absoluteMaxValue.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The setters only move the thumb (never past the other one) and redraw; they do not call the
     * listener, so the listener may call them itself.
     */
    public void setSelectedMinValue(T value) {
        // Clamped into 0..normalizedMaxValue. For example, on a 0..100 bar with the max thumb at
        // 0.6, setting 80 gives 0.8, which is cut back to 0.6.
        normalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), normalizedMaxValue));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped into normalizedMinValue..1, so a value beyond the absolute maximum lands at the
        // end of the bar.
        normalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue));
        invalidate();
    }

    private double valueToNormalized(T value) {
        // An empty range would divide by zero, so every value maps to the start.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        // Example: on a 0..200 bar, 50 gives 50 / 200 = 0.25.
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // The inverse of valueToNormalized: 0.25 on a 0..200 bar gives 50.0.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        // Integral types are rounded, not truncated, so 49.6 becomes 50. A class not listed here
        // falls through to a Double.
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        } else if (absoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(v));
        } else if (absoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(v));
        }
        return (T) Double.valueOf(v);
    }

    private double screenToNormalized(float x) {
        // Thumb centres run from thumbRadius to getWidth() - thumbRadius. With width 248 and
        // radius 24 that leaves 200 px, so x = 124 maps to (124 - 24) / 200 = 0.5.
        float usable = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0 and the usable length is negative, so the start is reported
        // instead of a negative fraction.
        if (usable <= 0) {
            return 0d;
        }
        // Touches on the margins beyond the thumb centres snap to 0 or 1.
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / usable));
    }

    private float normalizedToScreen(double normalized) {
        // Uses the same geometry as screenToNormalized: 0.5 at width 248 and radius 24 gives 24 +
        // 100 = 124.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar asks for 200 dp; under EXACTLY or AT_MOST it takes the
        // whole width offered.
        int width = (int) (200 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, resolveSize((int) (3 * thumbRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        paint.setStyle(Paint.Style.FILL);
        // The grey track spans the outer thumb centres, the selected part is drawn over it, and
        // the thumbs go on top; this order decides what covers what.
        paint.setColor(Color.GRAY);
        canvas.drawRect(thumbRadius, cy - lineHeight / 2, getWidth() - thumbRadius, cy + lineHeight / 2, paint);
        paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);
        // The thumb being held is drawn orange.
        paint.setColor(pressedThumb == 1 ? Color.rgb(0xFF, 0x98, 0x00) : Color.rgb(0x00, 0x99, 0xCC));
        canvas.drawCircle(minX, cy, thumbRadius, paint);
        paint.setColor(pressedThumb == 2 ? Color.rgb(0xFF, 0x98, 0x00) : Color.rgb(0x00, 0x99, 0xCC));
        canvas.drawCircle(maxX, cy, thumbRadius, paint);
    }

    /**
     * A touch takes the nearer thumb (when both sit together, the one on the finger's side) and
     * drags it; the min thumb never passes the max one. Every move reports the new range.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touches of a disabled bar reach the views beneath it.
        if (!isEnabled()) {
            return false;
        }
        double x = screenToNormalized(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event only chooses a thumb; nothing moves or is reported until the
                // first move.
                double toMin = Math.abs(x - normalizedMinValue), toMax = Math.abs(x - normalizedMaxValue);
                // Equal distances occur when the thumbs overlap. A finger left of them takes the
                // min thumb and anywhere else takes the max thumb, so the chosen thumb can be
                // dragged away from the other.
                if (toMin == toMax) {
                    pressedThumb = x < normalizedMinValue ? 1 : 2;
                } else {
                    pressedThumb = toMin < toMax ? 1 : 2;
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once a thumb is held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == 1) {
                    // Each thumb stops at the other one, which keeps min <= max.
                    normalizedMinValue = Math.min(x, normalizedMaxValue);
                } else if (pressedThumb == 2) {
                    normalizedMaxValue = Math.max(x, normalizedMinValue);
                } else {
                    // A move with no thumb held redraws nothing and reports nothing.
                    break;
                }
                invalidate();
                if (listener != null) {
                    // Both values are converted back to the caller's type; from a drag the last
                    // flag is always true.
                    listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMinValue),
                            normalizedToValue(normalizedMaxValue), true);
                }
                break;
            // Lifting or cancelling only releases the thumb; the listener already got the final
            // position from the last move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                setPressed(false);
                invalidate();
                break;
        }
        // Returns true for every event of an enabled bar, so the rest of the gesture keeps coming
        // here.
        return true;
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean iosTouch);
    }
}
