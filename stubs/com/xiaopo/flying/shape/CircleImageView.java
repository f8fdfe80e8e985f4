// Stand-in for com.xiaopo.flying.shape.CircleImageView (not served here): an ImageView clipped to the
// largest centred circle; getBitmap gives that circle as a mask.
package com.xiaopo.flying.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CircleImageView extends ShapeMaskImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap createMask(int width, int height) {
        return getBitmap(width, height);
    }

    public static Bitmap getBitmap(int width, int height) {
        Bitmap bitmap = emptyMask(width, height);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return bitmap;
    }
}
