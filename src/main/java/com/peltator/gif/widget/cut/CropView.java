/*
 * Fits a bitmap, after an optional horizontal mirror and a rotation, centered into the padded view
 * through mMatrix, and keeps a crop frame in view coordinates inside the mapped image bounds
 * mImageRect. setupLayout rebuilds both when the bitmap size, view size, rotation or mirror
 * changes, and chooses between a pending frame, a fresh frame from the crop mode, and the old
 * frame clipped to the new bounds. Touches move the frame or drag a corner, keeping fixed-ratio
 * modes proportional; gesture ends and most setters report the frame through OnCropFinishListener.
 * calcOriCropRect maps the frame back to bitmap pixels, and cropImage cuts and transforms on a
 * worker thread, then posts the result to the main thread. scrollImages feeds decoded files
 * through setBitmap on a timer until disposeScroll.
 */
package com.peltator.gif.widget.cut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peltator.gif.bean.CutParams;
import com.peltator.gif.bean.TemplateTransportBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪视图：把位图（可旋转、镜像）按 fit-center 画在视图中，上面一个可拖动/缩放的裁剪框，
 * 框的比例由 {@link CropModeEnum} 决定。{@link #calcOriCropRect()} 把框换回原位图坐标。
 */
public class CropView extends View {

    /** 裁剪框比例 */
    public enum CropModeEnum {
        /**
         * FIT_IMAGE and FREE have ratio (0,0): both start with the frame over the whole image and
         * resize freely.
         */
        FIT_IMAGE(0, 0), FREE(0, 0), SQUARE(1, 1), RATIO_2_3(2, 3), RATIO_3_2(3, 2), RATIO_4_3(4, 3),
        RATIO_3_4(3, 4), RATIO_9_16(9, 16), RATIO_16_9(16, 9);

        /**
         * Frame width-to-height ratio; it applies only when both parts are positive.
         */
        final int ratioX;
        final int ratioY;

        CropModeEnum(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    /** 一次旋转的角度 */
    public enum RotateDegreesEnum {
        /**
         * Added to the current angle, which rotateImage then reduces modulo 360.
         */
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270), ROTATE_M90D(-90), ROTATE_M180D(-180), ROTATE_M270D(-270);

        private final int value;

        RotateDegreesEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface OnCropFinishListener {
        void onCropFinish(RectF frameRectF);
    }

    public interface OnCropListener {
        void onCropFinished(Bitmap bitmap);
    }

    public interface CropCallback {
        void onCropped(Bitmap bitmap);
    }

    /**
     * Touch targets: the frame body or one of its four corners.
     */
    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_LT = 2, TOUCH_RT = 3, TOUCH_LB = 4, TOUCH_RB = 5;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    /**
     * Bitmap bounds mapped through mMatrix into view coordinates; the frame is kept inside them.
     */
    private final RectF mImageRect = new RectF();
    private final RectF mFrameRect = new RectF();
    /**
     * A frame given before layout; the next setupLayout applies it and clears it.
     */
    private RectF mPendingFrameRect;
    /**
     * Kept within (-360, 360) by the remainder, so negative angles stay negative.
     */
    private float mRotateDegree = 0f;
    /**
     * A horizontal flip, applied before the rotation.
     */
    private boolean mIsReverseY = false;
    private CropModeEnum mCropMode = CropModeEnum.FREE;
    private OnCropFinishListener mOnCropFinishListener;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mOverlayPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOverlayPath = new Path();
    private final float mDensity;
    private int mTouchArea = TOUCH_NONE;
    private float mLastX, mLastY;
    private List<String> mScrollImages;
    private int mScrollIndex = 0;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mScrollRunnable;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mOverlayPaint.setColor(Color.parseColor("#AA000000"));
        mOverlayPaint.setStyle(Paint.Style.FILL);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(mDensity);
        mHandlePaint.setColor(Color.WHITE);
        mHandlePaint.setStyle(Paint.Style.STROKE);
        mHandlePaint.setStrokeWidth(3 * mDensity);
    }

    // ---------- bitmap ----------

    /** 换一张图（逐帧播放时调用），保持当前裁剪框 */
    public void setBitmap(Bitmap bitmap) {
        // Frames of the same size, as in playback, keep the frame untouched; only a size change
        // (or null) lays out again.
        boolean sizeChanged = mBitmap == null || bitmap == null
                || mBitmap.getWidth() != bitmap.getWidth() || mBitmap.getHeight() != bitmap.getHeight();
        mBitmap = bitmap;
        if (sizeChanged) setupLayout(true);
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupLayout(true);
    }

    private void setupLayout(boolean resetFrame) {
        // Nothing happens until both a bitmap and a measured size exist, so mImageRect stays empty
        // before then.
        if (mBitmap == null || getWidth() <= 0 || getHeight() <= 0) return;
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        // Odd multiples of 90 swap the sides for fitting: a 1000x500 bitmap at -90 fits as
        // 500x1000.
        boolean swap = ((int) Math.abs(mRotateDegree) / 90) % 2 == 1;
        float rw = swap ? bh : bw;
        float rh = swap ? bw : bh;
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fit-center: 500x1000 into 1080x1080 gives min(2.16, 1.08) = 1.08.
        float scale = Math.min(availW / rw, availH / rh);
        mMatrix.reset();
        // Centering on the origin first makes the mirror and rotation turn about the bitmap's
        // center before scaling and moving it to the padded center.
        mMatrix.postTranslate(-bw / 2f, -bh / 2f);
        if (mIsReverseY) mMatrix.postScale(-1f, 1f);
        mMatrix.postRotate(mRotateDegree);
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(getPaddingLeft() + availW / 2f, getPaddingTop() + availH / 2f);
        mImageRect.set(0, 0, bw, bh);
        mMatrix.mapRect(mImageRect);
        // Order of choice: a pending frame, then a fresh frame when asked or when empty, otherwise
        // the old frame clipped to the new bounds.
        if (mPendingFrameRect != null) {
            mFrameRect.set(mPendingFrameRect);
            mPendingFrameRect = null;
            mFrameRect.intersect(mImageRect);
        } else if (resetFrame || mFrameRect.isEmpty()) {
            initFrameRect();
        } else {
            mFrameRect.intersect(mImageRect);
        }
    }

    private void initFrameRect() {
        if (mImageRect.isEmpty()) return;
        // Modes with no ratio take the whole image.
        if (mCropMode.ratioX <= 0 || mCropMode.ratioY <= 0) {
            mFrameRect.set(mImageRect);
            return;
        }
        // Largest centered frame of this ratio. Example: 800x600 at 16:9 is 800x450; at 9:16 the
        // height 1422 is too tall, so 337.5x600.
        float ratio = mCropMode.ratioX / (float) mCropMode.ratioY;
        float w = mImageRect.width();
        float h = w / ratio;
        if (h > mImageRect.height()) {
            h = mImageRect.height();
            w = h * ratio;
        }
        float cx = mImageRect.centerX();
        float cy = mImageRect.centerY();
        mFrameRect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
    }

    // ---------- modes, rotate, mirror ----------

    public CropModeEnum getCropMode() {
        return mCropMode;
    }

    public void setCropMode(CropModeEnum cropMode) {
        // Null falls back to FREE; the frame is always rebuilt for the new mode.
        mCropMode = cropMode == null ? CropModeEnum.FREE : cropMode;
        initFrameRect();
        invalidate();
        notifyCropFinish();
    }

    public void rotateImage(int degrees) {
        // Example: 270 + 180 = 450, which becomes 90.
        mRotateDegree = (mRotateDegree + degrees) % 360f;
        setupLayout(true);
        invalidate();
        notifyCropFinish();
    }

    public void rotateImage(RotateDegreesEnum degrees) {
        rotateImage(degrees.getValue());
    }

    public void rotateRight() {
        rotateImage(RotateDegreesEnum.ROTATE_90D);
    }

    public float getmRotateDegree() {
        return mRotateDegree;
    }

    /** 左右镜像 */
    public void reverseY() {
        mIsReverseY = !mIsReverseY;
        // Keeps the current frame clipped to the new bounds instead of recentering it.
        setupLayout(false);
        invalidate();
        notifyCropFinish();
    }

    public void mirrorBitmap() {
        reverseY();
    }

    public boolean ismIsReverseY() {
        return mIsReverseY;
    }

    /** 回到未旋转、未镜像、整图为框 */
    public void reset() {
        mRotateDegree = 0f;
        mIsReverseY = false;
        // Back to FREE as well, so the new frame covers the whole image.
        mCropMode = CropModeEnum.FREE;
        setupLayout(true);
        invalidate();
        notifyCropFinish();
    }

    public void resetBitmap() {
        reset();
    }

    public void setFrameRectF(RectF frameRectF) {
        if (frameRectF == null) return;
        if (mImageRect.isEmpty()) {
            // Before layout the frame waits for setupLayout, and no listener is called.
            mPendingFrameRect = new RectF(frameRectF);
        } else {
            mFrameRect.set(frameRectF);
            mFrameRect.intersect(mImageRect);
            invalidate();
            notifyCropFinish();
        }
    }

    public RectF getFrameRectF() {
        // A copy, so changes by the caller don't reach the internal frame.
        return new RectF(mFrameRect);
    }

    /** 恢复上次的旋转、镜像与裁剪框 */
    public void setRecoverParams(CutParams params) {
        if (params == null) return;
        // This path never notifies; the pending frame takes effect now if layout is possible,
        // otherwise at the next setupLayout.
        mRotateDegree = params.getRotateDegree() % 360f;
        mIsReverseY = params.isMirror();
        RectF frame = params.getFrameRectF();
        if (frame != null && !frame.isEmpty()) mPendingFrameRect = new RectF(frame);
        setupLayout(false);
        invalidate();
    }

    /** 裁剪框在原位图（未旋转、未镜像）坐标中的位置 */
    public RectF calcOriCropRect() {
        RectF result = new RectF(mFrameRect);
        Matrix inverse = new Matrix();
        // The inverse undoes offset, scale, rotation and mirror; the result is then clipped to the
        // bitmap's pixel bounds.
        if (mMatrix.invert(inverse)) inverse.mapRect(result);
        if (mBitmap != null) {
            result.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        return result;
    }

    /** 按当前框、旋转、镜像裁出位图（在后台线程做，结果回到主线程） */
    public void cropImage(final CropCallback callback) {
        // Values are read here on the main thread, so the worker uses a fixed snapshot.
        final Bitmap source = mBitmap;
        if (source == null || callback == null) return;
        final RectF crop = calcOriCropRect();
        final float degree = mRotateDegree;
        final boolean mirror = mIsReverseY;
        new Thread(() -> {
            Bitmap out;
            try {
                // Example: crop (100.4, 50.7, 400.2, 350.9) gives x 100, y 50 and 300x300, kept
                // inside the source.
                int x = Math.max(0, (int) crop.left);
                int y = Math.max(0, (int) crop.top);
                int w = Math.max(1, Math.min(source.getWidth() - x, Math.round(crop.width())));
                int h = Math.max(1, Math.min(source.getHeight() - y, Math.round(crop.height())));
                Matrix m = new Matrix();
                // Mirror then rotate, the same order as mMatrix, applied to the cut region with
                // filtering.
                if (mirror) m.postScale(-1f, 1f);
                m.postRotate(degree);
                out = Bitmap.createBitmap(source, x, y, w, h, m, true);
            } catch (Exception e) {
                // On any failure the callback receives the uncropped source.
                out = source;
            }
            final Bitmap result = out;
            // The callback always runs on the main thread.
            mHandler.post(() -> callback.onCropped(result));
        }).start();
    }

    public void setOnCropFinishListener(OnCropFinishListener listener) {
        mOnCropFinishListener = listener;
    }

    private void notifyCropFinish() {
        // An empty frame is never reported.
        if (mOnCropFinishListener != null && !mFrameRect.isEmpty()) {
            mOnCropFinishListener.onCropFinish(new RectF(mFrameRect));
        }
    }

    // ---------- template: cycle the frames ----------

    /** 模板裁剪：逐帧播放这些图片，裁剪框以素材宽高比为准 */
    public void scrollImages(List<String> images, TemplateTransportBean materialInfo, View container, Activity activity) {
        // Stops any earlier cycle first.
        disposeScroll();
        if (images == null || images.isEmpty()) return;
        mScrollImages = new ArrayList<>(images);
        mScrollIndex = 0;
        // The delay is read as seconds: 0.25 gives 250 ms; otherwise 100 ms.
        final long delay = materialInfo != null && materialInfo.getImgDelay() > 0
                ? (long) (materialInfo.getImgDelay() * 1000) : 100L;
        mScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (mScrollImages == null || mScrollImages.isEmpty()) return;
                // The index wraps, so the list repeats; a file that fails to decode is skipped for
                // that tick while the index still advances.
                Bitmap bitmap = BitmapFactory.decodeFile(mScrollImages.get(mScrollIndex % mScrollImages.size()));
                if (bitmap != null) setBitmap(bitmap);
                mScrollIndex++;
                // Runs again until disposeScroll removes it or clears the list.
                mHandler.postDelayed(this, delay);
            }
        };
        mHandler.post(mScrollRunnable);
    }

    public void disposeScroll() {
        if (mScrollRunnable != null) mHandler.removeCallbacks(mScrollRunnable);
        // Clearing the list also makes a run already queued return without posting again.
        mScrollRunnable = null;
        mScrollImages = null;
    }

    // ---------- draw & touch ----------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) return;
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        mOverlayPath.reset();
        // Outer rectangle clockwise and inner counter-clockwise leave a hole under the default
        // winding fill, so only the area outside the frame is dimmed.
        mOverlayPath.addRect(mImageRect, Path.Direction.CW);
        mOverlayPath.addRect(mFrameRect, Path.Direction.CCW);
        canvas.drawPath(mOverlayPath, mOverlayPaint);
        canvas.drawRect(mFrameRect, mFramePaint);
        // L-shaped corner handles, 16dp per arm.
        float len = 16 * mDensity;
        RectF f = mFrameRect;
        canvas.drawLine(f.left, f.top, f.left + len, f.top, mHandlePaint);
        canvas.drawLine(f.left, f.top, f.left, f.top + len, mHandlePaint);
        canvas.drawLine(f.right, f.top, f.right - len, f.top, mHandlePaint);
        canvas.drawLine(f.right, f.top, f.right, f.top + len, mHandlePaint);
        canvas.drawLine(f.left, f.bottom, f.left + len, f.bottom, mHandlePaint);
        canvas.drawLine(f.left, f.bottom, f.left, f.bottom - len, mHandlePaint);
        canvas.drawLine(f.right, f.bottom, f.right - len, f.bottom, mHandlePaint);
        canvas.drawLine(f.right, f.bottom, f.right, f.bottom - len, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mBitmap == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchArea = hitTest(x, y);
                mLastX = x;
                mLastY = y;
                if (mTouchArea != TOUCH_NONE && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // A down outside the frame and its corners returns false, so the rest of that
                // gesture skips this view.
                return mTouchArea != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX;
                float dy = y - mLastY;
                mLastX = x;
                mLastY = y;
                // Deltas run from the previous event, not from the down point.
                if (mTouchArea == TOUCH_MOVE) moveFrame(dx, dy);
                else if (mTouchArea != TOUCH_NONE) resizeFrame(dx, dy);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports only after a gesture that hit the frame.
                if (mTouchArea != TOUCH_NONE) notifyCropFinish();
                mTouchArea = TOUCH_NONE;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private int hitTest(float x, float y) {
        // Corners are tested before the body within 24dp, in the order LT, RT, LB, RB, so on a
        // small frame the earlier corner wins.
        float r = 24 * mDensity;
        RectF f = mFrameRect;
        if (Math.hypot(x - f.left, y - f.top) < r) return TOUCH_LT;
        if (Math.hypot(x - f.right, y - f.top) < r) return TOUCH_RT;
        if (Math.hypot(x - f.left, y - f.bottom) < r) return TOUCH_LB;
        if (Math.hypot(x - f.right, y - f.bottom) < r) return TOUCH_RB;
        if (f.contains(x, y)) return TOUCH_MOVE;
        return TOUCH_NONE;
    }

    private void moveFrame(float dx, float dy) {
        // Limits the step to the gaps on each side: with the image left at 0 and the frame left at
        // 10, dx cannot go below -10.
        dx = Math.max(mImageRect.left - mFrameRect.left, Math.min(dx, mImageRect.right - mFrameRect.right));
        dy = Math.max(mImageRect.top - mFrameRect.top, Math.min(dy, mImageRect.bottom - mFrameRect.bottom));
        mFrameRect.offset(dx, dy);
    }

    private void resizeFrame(float dx, float dy) {
        float min = 40 * mDensity;
        RectF f = new RectF(mFrameRect);
        // With a fixed ratio the height follows the new width and dy is ignored; the edge opposite
        // the dragged corner stays put.
        boolean fixed = mCropMode.ratioX > 0 && mCropMode.ratioY > 0;
        float ratio = fixed ? mCropMode.ratioX / (float) mCropMode.ratioY : 0f;
        switch (mTouchArea) {
            // Example: at 16:9 a width of 320 sets top to bottom − 180.
            case TOUCH_LT: f.left += dx; f.top = fixed ? f.bottom - f.width() / ratio : f.top + dy; break;
            case TOUCH_RT: f.right += dx; f.top = fixed ? f.bottom - f.width() / ratio : f.top + dy; break;
            case TOUCH_LB: f.left += dx; f.bottom = fixed ? f.top + f.width() / ratio : f.bottom + dy; break;
            case TOUCH_RB: f.right += dx; f.bottom = fixed ? f.top + f.width() / ratio : f.bottom + dy; break;
            default: return;
        }
        // A step that would make the frame smaller than 40dp or push it outside the image (0.5px
        // tolerance) is dropped whole, and the frame stays as it was.
        if (f.width() < min || f.height() < min) return;
        if (f.left < mImageRect.left - 0.5f || f.top < mImageRect.top - 0.5f
                || f.right > mImageRect.right + 0.5f || f.bottom > mImageRect.bottom + 0.5f) return;
        mFrameRect.set(f);
    }
}
