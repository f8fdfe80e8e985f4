// Stands in for com.jaygoo.widget.RangeSeekBar (RangeSeekBar library; not served): a one-thumb seek bar
// with a value between min and max (0..100 unless the layout sets app:rsb_min / app:rsb_max), optional
// tick mark texts under the track and an indicator text over the thumb. Dragging reports to the
// OnRangeChangedListener; setProgress reports with isFromUser = false.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    private static final String NS = "http://schemas.android.com/apk/res-auto";

    /** The thumb and its value. */
    public static class SeekBar {
        float progress;

        public float getProgress() {
            return progress;
        }
    }

    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minProgress;
    private float maxProgress;
    private CharSequence[] tickMarkTextArray;
    private String indicatorText;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bounds come only from literal app:rsb_min and app:rsb_max values written on the tag
        // itself; the library reads its attributes as styled attributes, so values given through a
        // style or theme, which it would apply, are not seen here.
        minProgress = attrs == null ? 0f : attrs.getAttributeFloatValue(NS, "rsb_min", 0f);
        maxProgress = attrs == null ? 100f : attrs.getAttributeFloatValue(NS, "rsb_max", 100f);
        leftSeekBar.progress = minProgress;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        leftSeekBar.progress = Math.max(minProgress, Math.min(maxProgress, value));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, false);
        }
    }

    public CharSequence[] getTickMarkTextArray() {
        return tickMarkTextArray;
    }

    public void setTickMarkTextArray(CharSequence[] tickMarkTextArray) {
        this.tickMarkTextArray = tickMarkTextArray;
        invalidate();
    }

    public void setIndicatorText(String indicatorText) {
        this.indicatorText = indicatorText;
        invalidate();
    }

    private float trackLeft() {
        return getPaddingLeft() + getHeight() / 4f;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - getHeight() / 4f;
    }

    private float thumbX() {
        float range = maxProgress - minProgress;
        float ratio = range <= 0 ? 0 : (leftSeekBar.progress - minProgress) / range;
        return trackLeft() + (trackRight() - trackLeft()) * ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(4f);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        // The track, progress and thumb colours are fixed here, and the layout's colour attributes
        // such as rsb_progress_color, which the library applies, are ignored.
        paint.setColor(Color.parseColor("#FF5A5F"));
        canvas.drawLine(trackLeft(), cy, thumbX(), cy, paint);
        canvas.drawCircle(thumbX(), cy, getHeight() / 6f, paint);
        paint.setColor(Color.DKGRAY);
        if (tickMarkTextArray != null && tickMarkTextArray.length > 1) {
            for (int i = 0; i < tickMarkTextArray.length; i++) {
                String text = String.valueOf(tickMarkTextArray[i]);
                float x = trackLeft() + (trackRight() - trackLeft()) * i / (tickMarkTextArray.length - 1);
                canvas.drawText(text, x - paint.measureText(text) / 2, getHeight() - paint.descent(), paint);
            }
        }
        if (indicatorText != null) {
            canvas.drawText(indicatorText, thumbX() - paint.measureText(indicatorText) / 2, -paint.ascent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float width = trackRight() - trackLeft();
        float ratio = width <= 0 ? 0 : (event.getX() - trackLeft()) / width;
        float value = minProgress + Math.max(0f, Math.min(1f, ratio)) * (maxProgress - minProgress);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this, true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                leftSeekBar.progress = value;
                invalidate();
                if (listener != null) listener.onRangeChanged(this, value, value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
