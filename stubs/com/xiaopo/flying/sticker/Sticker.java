// Stand-in for com.xiaopo.flying.sticker.Sticker of the StickerView library (not served here).
// Written from the app's callers (GifSticker, MasonicSticker, BackgroundSticker, GifPreviewActivity,
// StickerViewExt, the makers in mvp/model): a thing drawn on a canvas through its own Matrix, with the
// app's extra state (frame range, type, path, recover/brand/graffiti flags, masonic key).
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class Sticker {

    /** Bounds of the sticker's content before its matrix is applied. */
    protected Rect realBounds = new Rect();
    /** Whether the sticker shows at the current frame (see {@link #updateVisibleState(int)}). */
    protected boolean isVisible = true;

    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final float[] unrotatedPoint = new float[2];
    private final float[] boundPoints = new float[8];
    private final RectF trappedRect = new RectF();

    private float opacity = 1f;
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    /** 0 text, 1 picture, 2 graffiti, 3 masonic (mosaic/blur area), 4 animated. */
    private int stickerType;
    private String stickerPath = "";
    private int startFrame = 0;
    // no range set: shows at every frame (one below MAX_VALUE so that endFrame + 1 stays positive)
    private int endFrame = Integer.MAX_VALUE - 1;
    private long startProgress = 0;
    private long endProgress = 10000;
    private boolean isRecover;
    private boolean isBrand;
    private boolean isGraffiti;
    private boolean isStartMin;
    private boolean isEndMax;
    private long filterKey;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Sticker setDrawable(Drawable drawable);

    public abstract Drawable getDrawable();

    public abstract Sticker setAlpha(int alpha);

    /** Shows the content that belongs to the given frame index (animated stickers). */
    public void updateDrawable(int time) {
    }

    /** Frees what the sticker holds. */
    public void release() {
    }

    protected boolean showConfirm() {
        return false;
    }

    protected boolean showEdit() {
        return false;
    }

    protected boolean showStretch() {
        return false;
    }

    // ---- matrix -------------------------------------------------------------------------------

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        if (matrix != null && matrix != this.matrix) {
            this.matrix.set(matrix);
        }
    }

    public Rect getRealBounds() {
        return realBounds;
    }

    public float getMatrixValue(int index) {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    public float getCurrentScale() {
        float scaleX = getMatrixValue(Matrix.MSCALE_X);
        float skewY = getMatrixValue(Matrix.MSKEW_Y);
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    public float getCurrentAngle() {
        return (float) Math.toDegrees(-Math.atan2(getMatrixValue(Matrix.MSKEW_X), getMatrixValue(Matrix.MSCALE_X)));
    }

    public float getCurrentWidth() {
        return getCurrentScale() * getWidth();
    }

    public float getCurrentHeight() {
        return getCurrentScale() * getHeight();
    }

    /** Corners of the content (left-top, right-top, left-bottom, right-bottom), flips applied. */
    public float[] getBoundPoints() {
        float[] points = new float[8];
        getBoundPoints(points);
        return points;
    }

    public void getBoundPoints(float[] points) {
        float left = realBounds.left;
        float top = realBounds.top;
        float right = left + getWidth();
        float bottom = top + getHeight();
        if (!flippedHorizontally) {
            if (!flippedVertically) {
                set(points, left, top, right, top, left, bottom, right, bottom);
            } else {
                set(points, left, bottom, right, bottom, left, top, right, top);
            }
        } else {
            if (!flippedVertically) {
                set(points, right, top, left, top, right, bottom, left, bottom);
            } else {
                set(points, right, bottom, left, bottom, right, top, left, top);
            }
        }
    }

    private static void set(float[] p, float... values) {
        System.arraycopy(values, 0, p, 0, 8);
    }

    /** The corners mapped by the matrix, in the StickerView's coordinates. */
    public float[] getMappedBoundPoints() {
        float[] dst = new float[8];
        getBoundPoints(boundPoints);
        matrix.mapPoints(dst, boundPoints);
        return dst;
    }

    public float[] getMappedPoints(float[] src) {
        float[] dst = new float[src.length];
        matrix.mapPoints(dst, src);
        return dst;
    }

    public RectF getBound() {
        return new RectF(realBounds.left, realBounds.top, realBounds.left + getWidth(), realBounds.top + getHeight());
    }

    public RectF getMappedBound() {
        RectF dst = new RectF();
        matrix.mapRect(dst, getBound());
        return dst;
    }

    public PointF getCenterPoint() {
        return new PointF(realBounds.left + getWidth() / 2f, realBounds.top + getHeight() / 2f);
    }

    public PointF getMappedCenterPoint() {
        PointF center = getCenterPoint();
        float[] src = {center.x, center.y};
        float[] dst = new float[2];
        matrix.mapPoints(dst, src);
        return new PointF(dst[0], dst[1]);
    }

    /** Whether the point (view coordinates) falls inside the sticker's rotated box. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        unrotatedPoint[0] = x;
        unrotatedPoint[1] = y;
        inverse.mapPoints(unrotatedPoint);
        trappedRect.set(realBounds.left, realBounds.top, realBounds.left + getWidth(), realBounds.top + getHeight());
        return trappedRect.contains(unrotatedPoint[0], unrotatedPoint[1]);
    }

    // ---- flips and opacity ----------------------------------------------------------------------

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public Sticker setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
        return this;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    public Sticker setFlippedVertically(boolean flippedVertically) {
        this.flippedVertically = flippedVertically;
        return this;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = Math.max(0f, Math.min(1f, opacity));
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /** Sets and returns whether the sticker shows at the given frame index. */
    public boolean updateVisibleState(int index) {
        isVisible = index >= startFrame && index <= endFrame;
        return isVisible;
    }

    // ---- the app's state ---------------------------------------------------------------------

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath == null ? "" : stickerPath;
    }

    /** Frame range (inclusive) in which the sticker shows. */
    public void setDuration(int startFrame, int endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public int getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    /** Positions of the range seek bar's thumbs (0..10000) that chose the frame range. */
    public void setProgress(long startProgress, long endProgress) {
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    public long getStartProgress() {
        return startProgress;
    }

    public long getEndProgress() {
        return endProgress;
    }

    /** True when the matrix was restored from saved values and must be kept when added. */
    public boolean isRecover() {
        return isRecover;
    }

    public void setRecover(boolean recover) {
        isRecover = recover;
    }

    public boolean isBrand() {
        return isBrand;
    }

    public void setBrand(boolean brand) {
        isBrand = brand;
    }

    public boolean isGraffiti() {
        return isGraffiti;
    }

    public void setGraffiti(boolean graffiti) {
        isGraffiti = graffiti;
    }

    public boolean isStartMin() {
        return isStartMin;
    }

    public void setStartMin(boolean startMin) {
        isStartMin = startMin;
    }

    public boolean isEndMax() {
        return isEndMax;
    }

    public void setEndMax(boolean endMax) {
        isEndMax = endMax;
    }

    /** Key of the mosaic/blur filter a masonic sticker stands for. */
    public long getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(long filterKey) {
        this.filterKey = filterKey;
    }
}
