/*
 * Transparent 100x100 rectangle sticker that stores two plain int attributes, shape and type,
 * without reading them itself. Its size comes from the real bounds, and it asks for both the
 * confirm and the stretch handles.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class MasonicSticker extends DrawableSticker {
    private int shape;
    private int type;

    public MasonicSticker(Drawable drawable) {
        super(drawable);
    }

    /**
     * The fill is fully transparent, so only the handles and whatever the caller draws with shape
     * and type will show.
     */
    public static MasonicSticker defaultSticker() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicWidth(100);
        shapeDrawable.setIntrinsicHeight(100);
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(Color.TRANSPARENT);
        MasonicSticker colorSticker = new MasonicSticker(shapeDrawable);
        return colorSticker;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    @Override
    public int getWidth() {
        // Size comes from getRealBounds(), which stretching can change, rather than from the
        // 100x100 intrinsic size.
        return getRealBounds().width();
    }

    @Override
    public int getHeight() {
        return getRealBounds().height();
    }


    @Override
    protected boolean showConfirm() {
        return true;
    }

    @Override
    protected boolean showStretch() {
        return true;
    }
}
