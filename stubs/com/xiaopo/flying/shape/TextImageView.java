// Stand-in for com.xiaopo.flying.shape.TextImageView (not served here): an ImageView clipped to the shape
// of a text (bold, as large as fits, centred); getBitmap gives that text as a mask.
package com.xiaopo.flying.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextImageView extends ShapeMaskImageView {

    private String text = "";

    public TextImageView(Context context) {
        super(context);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidateMask();
    }

    public String getText() {
        return text;
    }

    @Override
    protected Bitmap createMask(int width, int height) {
        return getBitmap(width, height, text);
    }

    public static Bitmap getBitmap(int width, int height, String text) {
        Bitmap bitmap = emptyMask(width, height);
        if (text == null || text.isEmpty()) return bitmap;
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(100f);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float measured = Math.max(paint.measureText(text), 1f);
        float scale = Math.min(width * 0.95f / measured, height * 0.95f / Math.max(bounds.height(), 1));
        paint.setTextSize(100f * scale);
        paint.getTextBounds(text, 0, text.length(), bounds);
        float y = height / 2f - bounds.exactCenterY();
        canvas.drawText(text, width / 2f, y, paint);
        return bitmap;
    }
}
