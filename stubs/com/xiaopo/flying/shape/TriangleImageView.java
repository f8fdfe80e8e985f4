// Stand-in for com.xiaopo.flying.shape.TriangleImageView (not served here): an ImageView clipped to a
// triangle (apex at the top middle, base along the bottom); getBitmap gives that triangle as a mask.
package com.xiaopo.flying.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class TriangleImageView extends ShapeMaskImageView {

    public TriangleImageView(Context context) {
        super(context);
    }

    public TriangleImageView(Context context, AttributeSet attrs) {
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
        Path path = new Path();
        path.moveTo(width / 2f, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
