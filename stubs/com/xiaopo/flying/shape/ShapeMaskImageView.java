// Part of the stand-in for the com.xiaopo.flying.shape views (not served here): an ImageView whose content
// is clipped to a mask bitmap (opaque inside the shape), as CircleImageView, TriangleImageView, SvgImageView
// and TextImageView give it. Their static getBitmap(...) masks are what CanvasBmpUtils uses to cut a GIF
// frame to the canvas shape.
package com.xiaopo.flying.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public abstract class ShapeMaskImageView extends AppCompatImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mask;

    public ShapeMaskImageView(Context context) {
        this(context, null);
    }

    public ShapeMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** The shape for a view of this size: opaque inside, transparent outside. */
    protected abstract Bitmap createMask(int width, int height);

    /** Call when what the mask depends on changes. */
    protected void invalidateMask() {
        mask = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;
        if (mask == null || mask.getWidth() != w || mask.getHeight() != h) {
            mask = createMask(w, h);
        }
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        if (mask != null) {
            canvas.drawBitmap(mask, 0, 0, maskPaint);
        }
        canvas.restoreToCount(layer);
    }

    static Bitmap emptyMask(int width, int height) {
        return Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
    }
}
