// Stand-in for com.xiaopo.flying.sticker.BitmapStickerIcon of the StickerView library (not served here).
// One round handle at a corner (or edge middle) of the current sticker, with the StickerIconEvent it runs.
// The library's icon bitmaps are not here either: the handles are drawn (circle + a small glyph).
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class BitmapStickerIcon extends DrawableSticker implements StickerIconEvent {

    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;
    public static final int LEFT_CENTER = 4;
    public static final int TOP_CENTER = 5;
    public static final int RIGHT_CENTER = 6;
    public static final int BOTTOM_CENTER = 7;

    public static final int GLYPH_DELETE = 0;
    public static final int GLYPH_ZOOM = 1;
    public static final int GLYPH_FLIP = 2;
    public static final int GLYPH_COPY = 3;
    public static final int GLYPH_EDIT = 4;
    public static final int GLYPH_STRETCH = 5;

    private float iconRadius;
    private float x;
    private float y;
    private final int position;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int position) {
        super(drawable);
        this.position = position;
        // The radius starts at half the drawable's larger intrinsic side, while the library starts
        // every icon at a fixed default radius.
        this.iconRadius = Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2f;
    }

    /** A handle drawn as a circle with a glyph, {@code sizePx} across. */
    public static BitmapStickerIcon create(int glyph, int sizePx, int position, StickerIconEvent event) {
        BitmapStickerIcon icon = new BitmapStickerIcon(new GlyphDrawable(glyph, sizePx), position);
        icon.setIconEvent(event);
        return icon;
    }

    /**
     * The paint argument is ignored, and the drawable is drawn into a square around (x, y) without
     * the sticker's matrix; the library instead fills a circle of iconRadius with that paint and
     * then draws the drawable through the matrix.
     */
    public void draw(Canvas canvas, Paint paint) {
        Drawable d = getDrawable();
        if (d == null) return;
        d.setBounds((int) (x - iconRadius), (int) (y - iconRadius), (int) (x + iconRadius), (int) (y + iconRadius));
        d.draw(canvas);
    }

    public boolean isHit(float touchX, float touchY) {
        float dx = touchX - x;
        float dy = touchY - y;
        float r = iconRadius * 1.3f;
        return dx * dx + dy * dy <= r * r;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getIconRadius() {
        return iconRadius;
    }

    public void setIconRadius(float iconRadius) {
        this.iconRadius = iconRadius;
    }

    public int getPosition() {
        return position;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionDown(stickerView, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionMove(stickerView, event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionUp(stickerView, event);
    }

    /** White disc with a dark glyph. */
    static class GlyphDrawable extends Drawable {
        private final int glyph;
        private final int size;
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

        GlyphDrawable(int glyph, int size) {
            this.glyph = glyph;
            this.size = size;
            fill.setColor(Color.WHITE);
            line.setColor(0xFF333333);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeCap(Paint.Cap.ROUND);
            line.setStrokeWidth(Math.max(2f, size / 12f));
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            float r = Math.min(getBounds().width(), getBounds().height()) / 2f;
            canvas.drawCircle(cx, cy, r, fill);
            float g = r * 0.45f;
            switch (glyph) {
                case GLYPH_DELETE:
                    canvas.drawLine(cx - g, cy - g, cx + g, cy + g, line);
                    canvas.drawLine(cx - g, cy + g, cx + g, cy - g, line);
                    break;
                case GLYPH_ZOOM:
                    canvas.drawLine(cx - g, cy + g, cx + g, cy - g, line);
                    canvas.drawLine(cx + g, cy - g, cx + g * 0.1f, cy - g, line);
                    canvas.drawLine(cx + g, cy - g, cx + g, cy - g * 0.1f, line);
                    canvas.drawLine(cx - g, cy + g, cx - g * 0.1f, cy + g, line);
                    canvas.drawLine(cx - g, cy + g, cx - g, cy + g * 0.1f, line);
                    break;
                case GLYPH_FLIP:
                    canvas.drawLine(cx, cy - g, cx, cy + g, line);
                    Path left = new Path();
                    left.moveTo(cx - g * 0.2f, cy - g * 0.7f);
                    left.lineTo(cx - g, cy + g * 0.7f);
                    left.lineTo(cx - g * 0.2f, cy + g * 0.7f);
                    left.close();
                    canvas.drawPath(left, line);
                    Path right = new Path();
                    right.moveTo(cx + g * 0.2f, cy - g * 0.7f);
                    right.lineTo(cx + g, cy + g * 0.7f);
                    right.lineTo(cx + g * 0.2f, cy + g * 0.7f);
                    right.close();
                    canvas.drawPath(right, line);
                    break;
                case GLYPH_COPY:
                    canvas.drawLine(cx - g, cy, cx + g, cy, line);
                    canvas.drawLine(cx, cy - g, cx, cy + g, line);
                    break;
                case GLYPH_EDIT:
                    canvas.drawLine(cx - g, cy + g, cx + g * 0.7f, cy - g * 0.7f, line);
                    canvas.drawLine(cx - g, cy + g, cx - g * 0.4f, cy + g, line);
                    canvas.drawLine(cx - g, cy + g, cx - g, cy + g * 0.4f, line);
                    break;
                default:
                    canvas.drawLine(cx - g * 0.6f, cy, cx + g * 0.6f, cy, line);
                    break;
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            fill.setAlpha(alpha);
            line.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fill.setColorFilter(colorFilter);
            line.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
