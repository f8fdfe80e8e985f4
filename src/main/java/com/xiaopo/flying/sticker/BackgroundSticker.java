/*
 * Wraps a drawable as a sticker used as a background, built either from a solid color rectangle or
 * from an existing drawable stretched to a given size. The drawable path renders the source into a
 * bitmap, scales that bitmap with a matrix and wraps the result as a new BitmapDrawable. Width and
 * height are read from the real bounds held by the parent class.
 */
package com.xiaopo.flying.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class BackgroundSticker extends DrawableSticker {

    public BackgroundSticker(Drawable drawable) {
        super(drawable);
    }

    /**
     * Builds a rectangle whose intrinsic size is width by height, filled with the given color.
     * Alpha 0x30 is 48 of 255, so the fill draws at about 19% opacity.
     */
    public static BackgroundSticker colorSticker(int width, int height, int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicWidth(width);
        shapeDrawable.setIntrinsicHeight(height);
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(color);
        shapeDrawable.setAlpha(0x30);
        BackgroundSticker colorSticker = new BackgroundSticker(shapeDrawable);
        return colorSticker;
    }

    public static BackgroundSticker drawableSticker(Resources resources,
                                                    int maxWidth,
                                                    int maxHeight,
                                                    Drawable drawable) {

        // The sticker holds the scaled copy, not the caller's drawable, whose bounds are still
        // reset while it is rendered.
        Drawable newDrawable = zoomDrawable(resources, drawable, maxWidth, maxHeight);

        BackgroundSticker drawableSticker = new BackgroundSticker(newDrawable);

        return drawableSticker;
    }

    @Override
    public int getWidth() {
        // Size comes from getRealBounds() rather than being read again from the drawable.
        return getRealBounds().width();
    }

    @Override
    public int getHeight() {
        return getRealBounds().height();
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept: a 200x100 source with a
     * 400x400 maximum gives factors 2.0 and 4.0 and a bitmap of about 400x400. The drawable must
     * report a positive intrinsic size, since Bitmap.createBitmap rejects zero or negative
     * dimensions.
     */
    private static Drawable zoomDrawable(Resources resources, Drawable drawable, int maxWidth, int maxHeight) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap oldbmp = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) maxWidth / w);
        float scaleHeight = ((float) maxHeight / h);

        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, w, h, matrix, true);
        return new BitmapDrawable(resources, newbmp);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        int width=drawable.getIntrinsicWidth();
        int height=drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, which has no alpha channel. Any other opacity uses
        // ARGB_8888 so that transparent pixels survive.
        Bitmap bitmap=Bitmap.createBitmap(width,height,drawable.getOpacity()!= PixelFormat.OPAQUE? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
        Canvas canvas=new Canvas(bitmap);
        // Overwrites the caller's drawable bounds so that it fills the whole bitmap.
        drawable.setBounds(0,0,width,height);
        drawable.draw(canvas);
        return bitmap;
    }
}
