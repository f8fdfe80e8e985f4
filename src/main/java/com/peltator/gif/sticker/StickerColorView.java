/*
 * Draws a filled color circle with an optional ring around it, for use as a color swatch. setColor
 * changes the fill, and setClicked shows the ring in white or hides it by making it transparent.
 * Both setters request a redraw. The ring starts white from initView, so it shows until
 * setClicked(false) is called.
 */
package com.peltator.gif.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class StickerColorView extends View {

    private Paint circlePaint;
    private Paint strokePaint;

    public StickerColorView(Context context) {
        super(context);
        initView();
    }

    public StickerColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StickerColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(getResources().getColor(android.R.color.holo_blue_light));
        circlePaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(android.R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
    }

    public void setColor(@ColorInt int color){
        circlePaint.setColor(color);
        invalidate();
    }

    public void setClicked(boolean isClicked){
        if (isClicked){
            strokePaint.setColor(Color.WHITE);
        }else {
            strokePaint.setColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The center and radii come from the measured width only, so the circle assumes a square
        // view; at width 100 the fill has radius 40, centered at (50, 50).
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth()/2 - 10, circlePaint);
        // With the 5px stroke, a radius of width/2 - 6 places the ring just outside the fill; at
        // width 100 the ring spans radius 41.5 to 46.5, leaving a 1.5px gap.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth()/2 - 6, strokePaint);
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();
    }
}
