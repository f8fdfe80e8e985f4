package com.peltator.gif.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 时间范围条：在 [absoluteMin, absoluteMax]（毫秒或刻度）上用左右两个滑块选出一段，
 * 选段外变暗，选段上可写文字；最小选段为 minCutTime。
 */
public class FrameRangeSeekBar extends View {

    public enum Thumb { MIN, MAX }

    /** 滑块颜色 */
    public enum Indicator {
        RED(Color.parseColor("#FF1F3F")), WHITE(Color.WHITE), YELLOW(Color.parseColor("#FFD600"));

        final int color;

        Indicator(int color) {
            this.color = color;
        }
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(FrameRangeSeekBar bar, long minValue, long maxValue, int action,
                                         boolean isMin, Thumb pressedThumb);
    }

    private long absoluteMinValue;
    private long absoluteMaxValue;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private double minCutNormalized = 0d;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener listener;
    private Thumb pressedThumb;
    private String text = "";
    private final float density;
    private final float thumbWidth;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public FrameRangeSeekBar(Context context) {
        this(context, 0L, 10000L, Indicator.RED);
    }

    public FrameRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbWidth = 12 * density;
        init(0L, 10000L, Indicator.RED);
    }

    public FrameRangeSeekBar(Context context, long absoluteMinValue, long absoluteMaxValue, Indicator indicator) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        thumbWidth = 12 * density;
        init(absoluteMinValue, absoluteMaxValue, indicator);
    }

    private void init(long min, long max, Indicator indicator) {
        absoluteMinValue = min;
        absoluteMaxValue = Math.max(min + 1, max);
        thumbPaint.setColor(indicator == null ? Indicator.RED.color : indicator.color);
        linePaint.setColor(thumbPaint.getColor());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        shadePaint.setColor(Color.parseColor("#99000000"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        setFocusable(true);
    }

    public long getAbsoluteMinValue() { return absoluteMinValue; }

    public long getAbsoluteMaxValue() { return absoluteMaxValue; }

    public long getSelectedMinValue() { return normalizedToValue(normalizedMinValue); }

    public long getSelectedMaxValue() { return normalizedToValue(normalizedMaxValue); }

    public void setSelectedMinValue(long value) {
        normalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), normalizedMaxValue));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        normalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue));
        invalidate();
    }

    public void setMinCutTime(long minCutTime) {
        minCutNormalized = Math.min(1d, minCutTime / (double) (absoluteMaxValue - absoluteMinValue));
    }

    public boolean isNotifyWhileDragging() { return notifyWhileDragging; }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) { this.notifyWhileDragging = notifyWhileDragging; }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) { this.listener = listener; }

    public String getText() { return text; }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    private long normalizedToValue(double normalized) {
        return (long) (absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue) + 0.5);
    }

    private double valueToNormalized(long value) {
        return (value - absoluteMinValue) / (double) (absoluteMaxValue - absoluteMinValue);
    }

    private float usableWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbWidth);
    }

    private float normalizedToScreen(double normalized) {
        return (float) (getPaddingLeft() + thumbWidth + normalized * usableWidth());
    }

    private double screenToNormalized(float x) {
        double v = (x - getPaddingLeft() - thumbWidth) / usableWidth();
        return Math.max(0d, Math.min(1d, v));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = normalizedToScreen(normalizedMinValue);
        float right = normalizedToScreen(normalizedMaxValue);
        canvas.drawRect(getPaddingLeft() + thumbWidth, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, getWidth() - getPaddingRight() - thumbWidth, bottom, shadePaint);
        canvas.drawLine(left, top + density, right, top + density, linePaint);
        canvas.drawLine(left, bottom - density, right, bottom - density, linePaint);
        rect.set(left - thumbWidth, top, left, bottom);
        canvas.drawRoundRect(rect, 3 * density, 3 * density, thumbPaint);
        rect.set(right, top, right + thumbWidth, bottom);
        canvas.drawRoundRect(rect, 3 * density, 3 * density, thumbPaint);
        if (!text.isEmpty()) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            canvas.drawText(text, left + 4 * density, (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float minX = normalizedToScreen(normalizedMinValue);
                float maxX = normalizedToScreen(normalizedMaxValue);
                float slop = thumbWidth * 2;
                if (Math.abs(x - minX) <= slop && Math.abs(x - minX) <= Math.abs(x - maxX)) pressedThumb = Thumb.MIN;
                else if (Math.abs(x - maxX) <= slop) pressedThumb = Thumb.MAX;
                else pressedThumb = null;
                if (pressedThumb == null) return false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                notifyListener(MotionEvent.ACTION_DOWN);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == null) return false;
                track(x);
                if (notifyWhileDragging) notifyListener(MotionEvent.ACTION_MOVE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == null) return false;
                track(x);
                notifyListener(MotionEvent.ACTION_UP);
                pressedThumb = null;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private void track(float x) {
        double v = screenToNormalized(x);
        if (pressedThumb == Thumb.MIN) {
            normalizedMinValue = Math.max(0d, Math.min(v, normalizedMaxValue - minCutNormalized));
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMaxValue = Math.min(1d, Math.max(v, normalizedMinValue + minCutNormalized));
        }
        invalidate();
    }

    private void notifyListener(int action) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), action,
                    pressedThumb == Thumb.MIN, pressedThumb);
        }
    }
}
