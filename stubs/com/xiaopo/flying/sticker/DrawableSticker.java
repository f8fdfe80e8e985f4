// Stand-in for com.xiaopo.flying.sticker.DrawableSticker of the StickerView library (not served here).
// Written from the app's callers: a sticker showing one Drawable at its intrinsic size through its matrix.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {

    private Drawable drawable;
    /** The drawable's own alpha (e.g. a translucent background colour); opacity scales it. */
    private int baseAlpha = 255;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) baseAlpha = drawable.getAlpha();
        realBounds = drawable == null ? new Rect()
                : new Rect(0, 0, Math.max(drawable.getIntrinsicWidth(), 0), Math.max(drawable.getIntrinsicHeight(), 0));
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public DrawableSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) baseAlpha = drawable.getAlpha();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) return;
        drawable.setAlpha(isVisible ? (int) (baseAlpha * getOpacity()) : 0);
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(realBounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public DrawableSticker setAlpha(int alpha) {
        setOpacity(alpha / 255f);
        return this;
    }

    @Override
    public int getWidth() {
        return drawable == null ? 0 : Math.max(drawable.getIntrinsicWidth(), 0);
    }

    @Override
    public int getHeight() {
        return drawable == null ? 0 : Math.max(drawable.getIntrinsicHeight(), 0);
    }
}
