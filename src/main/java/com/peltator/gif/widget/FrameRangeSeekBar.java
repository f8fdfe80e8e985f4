/*
 * Maps values linearly onto the view width minus one thumb width at each end. It draws dimmed
 * areas outside the selection and a frame made of two thumbs and top and bottom edges. Selection
 * lives in selectedMinValue and selectedMaxValue: the setters clamp them against each other and
 * the absolute bounds, and dragging also keeps them minCutTime apart. Touch-down picks the nearer
 * thumb, and the listener hears that thumb on down, on up or cancel, and on move only if asked.
 */
package com.peltator.gif.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trim frame over the thumbnail strip: two thumbs choose [selected min, selected max] inside
 * [absolute min, absolute max] (ms, or the dialog's 0..10000 scale), never closer than the min cut time.
 * Dragging reports to the OnRangeSeekBarChangeListener (on down and up, and while moving if asked to).
 */
public class FrameRangeSeekBar extends View {

    public enum Indicator {
        RED
    }

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(FrameRangeSeekBar bar, long minValue, long maxValue, int action,
                                         boolean isMin, Thumb pressedThumb);
    }

    private final long absoluteMinValue;
    private final long absoluteMaxValue;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private long selectedMinValue;
    private long selectedMaxValue;
    private long minCutTime;
    private boolean notifyWhileDragging;
    private String text;
    private Thumb pressedThumb;
    private OnRangeSeekBarChangeListener listener;

    public FrameRangeSeekBar(Context context, long absoluteMinValue, long absoluteMaxValue, Indicator indicator) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        // A max below the min is raised to it, so the range is never negative.
        this.absoluteMaxValue = Math.max(absoluteMinValue, absoluteMaxValue);
        this.selectedMinValue = absoluteMinValue;
        this.selectedMaxValue = this.absoluteMaxValue;
        // Thumbs are 12 dp wide in pixels; at density 3 that is 36 px.
        this.thumbWidth = 12 * getResources().getDisplayMetrics().density;
        paint.setColor(indicator == Indicator.RED ? Color.RED : Color.WHITE);
    }

    public FrameRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.absoluteMinValue = 0;
        this.absoluteMaxValue = 10000;
        this.selectedMinValue = absoluteMinValue;
        this.selectedMaxValue = absoluteMaxValue;
        this.thumbWidth = 12 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.RED);
    }

    public long getSelectedMinValue() {
        return selectedMinValue;
    }

    public void setSelectedMinValue(long value) {
        // Unlike dragging, the setters ignore minCutTime, so min and max can become equal.
        selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue));
        invalidate();
    }

    public long getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public void setSelectedMaxValue(long value) {
        selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue));
        invalidate();
    }

    /**
     * Same units as the values; it only takes effect in ACTION_MOVE.
     */
    public void setMinCutTime(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * With width 1000, thumbWidth 36 and range 0..10000, value 2500 gives ratio 0.25 and x 36 +
     * 928 × 0.25 = 268; an empty range puts every value at the track's left edge.
     */
    private float valueToX(long value) {
        long range = absoluteMaxValue - absoluteMinValue;
        float ratio = range <= 0 ? 0 : (value - absoluteMinValue) * 1f / range;
        return thumbWidth + (getWidth() - 2 * thumbWidth) * ratio;
    }

    private long xToValue(float x) {
        float width = getWidth() - 2 * thumbWidth;
        // The ratio is clamped to 0..1, so touches beyond the track give the absolute bounds; x
        // 268 maps back to 2500, with the long cast truncating any fraction.
        float ratio = width <= 0 ? 0 : Math.max(0f, Math.min(1f, (x - thumbWidth) / width));
        return absoluteMinValue + (long) (ratio * (absoluteMaxValue - absoluteMinValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = valueToX(selectedMinValue);
        float right = valueToX(selectedMaxValue);
        // The paint is shared, so the indicator colour is saved before shading and restored after.
        int color = paint.getColor();
        // Semi-transparent black shades the parts outside the selected range.
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, left - thumbWidth, getHeight(), paint);
        canvas.drawRect(right + thumbWidth, 0, getWidth(), getHeight(), paint);
        paint.setColor(color);
        // The top and bottom edges of the frame are a quarter of a thumb thick.
        float line = thumbWidth / 4;
        canvas.drawRect(left - thumbWidth, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + thumbWidth, getHeight(), paint);
        canvas.drawRect(left, 0, right, line, paint);
        canvas.drawRect(left, getHeight() - line, right, getHeight(), paint);
        if (text != null) {
            paint.setTextSize(getHeight() / 3f);
            // Text is a third of the view height, starts just inside the min thumb, and is centred
            // vertically by subtracting half of ascent plus descent.
            canvas.drawText(text, left + line, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled bar pass touches on to its parent.
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        long value = xToValue(event.getX());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to MIN, so when both thumbs sit on the same spot MIN is always taken and
                // can only move left.
                pressedThumb = Math.abs(event.getX() - valueToX(selectedMinValue))
                        <= Math.abs(event.getX() - valueToX(selectedMaxValue)) ? Thumb.MIN : Thumb.MAX;
                notifyListener(action);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no thumb pressed does nothing.
                if (pressedThumb == null) {
                    return true;
                }
                if (pressedThumb == Thumb.MIN) {
                    // With minCutTime 1000 and max 5000, min stops at 4000; if max minus
                    // minCutTime falls below the absolute min, the absolute min wins.
                    selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue - minCutTime));
                } else {
                    selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue + minCutTime));
                }
                invalidate();
                if (notifyWhileDragging) {
                    notifyListener(action);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is reported as ACTION_UP, so the listener sees one kind of end event;
                // the thumb is cleared only after the call so the listener still gets it.
                notifyListener(MotionEvent.ACTION_UP);
                pressedThumb = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyListener(int action) {
        // Nothing is reported before a touch-down picks a thumb, or when no listener is set.
        if (listener != null && pressedThumb != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue, action,
                    pressedThumb == Thumb.MIN, pressedThumb);
        }
    }
}
