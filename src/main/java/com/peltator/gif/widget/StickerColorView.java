/*
 * Draws a round color swatch filled with a chosen color, with a white ring that shows only while
 * the swatch is selected.
 */
package com.peltator.gif.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StickerColorView extends View {

    private Paint circlePaint;
    private Paint strokePaint;

    public StickerColorView(Context context) {
        super(context);
        initView();
    }

    public StickerColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StickerColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);//反锯齿
        circlePaint.setColor(getResources().getColor(android.R.color.holo_blue_light));
        circlePaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);//反锯齿
        strokePaint.setColor(getResources().getColor(android.R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5f);
    }

    /**
     * Changes only the fill; invalidate triggers the redraw.
     */
    public void setColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    /**
     * An unselected swatch still draws the ring, but in transparent paint.
     */
    public void setClicked(boolean isClicked) {
        if (isClicked)
            strokePaint.setColor(Color.WHITE);
        else strokePaint.setColor(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both circles are centred using the width only, so the swatch assumes a square view. The
        // fill radius is half the width minus 10, and the ring's radius is half minus 6. With the
        // 5 px stroke, a 100 px view gets a fill of radius 40 and a ring from 41.5 to 46.5,
        // leaving a 1.5 px gap between them.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2 - 10, circlePaint);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2 - 6, strokePaint);
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();
    }

}
