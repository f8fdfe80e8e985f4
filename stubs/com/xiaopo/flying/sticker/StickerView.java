// Stand-in for com.xiaopo.flying.sticker.StickerView of the StickerView library (not served here).
// Written from the app's callers (GifPreviewActivity, TemplateEditActivity, DiyGifActivity, StickerLayoutView,
// StickerViewExt, the icon events CopyIconEvent/EditIconEvent/StretchEvent): a FrameLayout that holds a list of
// stickers, draws them over its background, and moves them by touch — drag with one finger, scale and rotate
// with two fingers or the zoom handle, delete/flip/copy/edit/stretch handles on the current sticker — and
// reports each operation to its OnStickerOperationListener.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    /** Where {@link #addSticker(Sticker, int)} puts a new sticker; flags combine (24 = right|bottom). */
    public static final int CENTER = 1;
    public static final int TOP = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int BOTTOM = 1 << 4;

    public static final int FLIP_HORIZONTALLY = 1;
    public static final int FLIP_VERTICALLY = 1 << 1;

    /** Edges a StretchEvent moves. */
    public static final int STRETCH_LEFT = 0;
    public static final int STRETCH_TOP = 1;
    public static final int STRETCH_RIGHT = 2;
    public static final int STRETCH_BOTTOM = 3;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM_WITH_TWO_FINGER = 2;
    private static final int MODE_ICON = 3;
    private static final int MODE_TARGET = 4;

    private final ArrayList<Sticker> stickers = new ArrayList<>();

    private final BitmapStickerIcon deleteIcon;
    private final BitmapStickerIcon zoomIcon;
    private final BitmapStickerIcon flipIcon;
    private final BitmapStickerIcon copyIcon;
    private final BitmapStickerIcon editIcon;
    private final BitmapStickerIcon[] stretchIcons = new BitmapStickerIcon[4];
    private final List<BitmapStickerIcon> activeIcons = new ArrayList<>();

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint allBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private PointF midPoint = new PointF();
    private final int touchSlop;
    private final int minStretchSize;

    private int currentMode = MODE_NONE;
    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private float downX;
    private float downY;
    private float oldDistance;
    private float oldRotation;
    private long lastClickTime;
    private Sticker lastClickSticker;

    private boolean showIcons = true;
    private boolean showAllBorder;
    private boolean locked;
    private View targetView;
    private OnStickerOperationListener onStickerOperationListener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int iconSize = dp(24);
        minStretchSize = dp(16);

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dp(1));
        borderPaint.setStyle(Paint.Style.STROKE);
        allBorderPaint.setColor(0xCCFFFFFF);
        allBorderPaint.setStrokeWidth(dp(1));
        allBorderPaint.setStyle(Paint.Style.STROKE);
        allBorderPaint.setPathEffect(new DashPathEffect(new float[]{dp(4), dp(3)}, 0));

        deleteIcon = BitmapStickerIcon.create(BitmapStickerIcon.GLYPH_DELETE, iconSize,
                BitmapStickerIcon.LEFT_TOP, new DeleteIconEvent());
        zoomIcon = BitmapStickerIcon.create(BitmapStickerIcon.GLYPH_ZOOM, iconSize,
                BitmapStickerIcon.RIGHT_BOTTOM, new ZoomIconEvent());
        flipIcon = BitmapStickerIcon.create(BitmapStickerIcon.GLYPH_FLIP, iconSize,
                BitmapStickerIcon.LEFT_BOTTOM, new FlipHorizontallyEvent());
        copyIcon = BitmapStickerIcon.create(BitmapStickerIcon.GLYPH_COPY, iconSize,
                BitmapStickerIcon.RIGHT_TOP, new CopyIconEvent());
        editIcon = BitmapStickerIcon.create(BitmapStickerIcon.GLYPH_EDIT, iconSize,
                BitmapStickerIcon.LEFT_BOTTOM, new EditIconEvent());
        int stretchSize = dp(16);
        stretchIcons[STRETCH_LEFT] = BitmapStickerIcon.create(BitmapStickerIcon.GLYPH_STRETCH, stretchSize,
                BitmapStickerIcon.LEFT_CENTER, new StretchEvent(STRETCH_LEFT));
        stretchIcons[STRETCH_TOP] = BitmapStickerIcon.create(BitmapStickerIcon.GLYPH_STRETCH, stretchSize,
                BitmapStickerIcon.TOP_CENTER, new StretchEvent(STRETCH_TOP));
        stretchIcons[STRETCH_RIGHT] = BitmapStickerIcon.create(BitmapStickerIcon.GLYPH_STRETCH, stretchSize,
                BitmapStickerIcon.RIGHT_CENTER, new StretchEvent(STRETCH_RIGHT));
        stretchIcons[STRETCH_BOTTOM] = BitmapStickerIcon.create(BitmapStickerIcon.GLYPH_STRETCH, stretchSize,
                BitmapStickerIcon.BOTTOM_CENTER, new StretchEvent(STRETCH_BOTTOM));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ---- drawing ------------------------------------------------------------------------------

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
    }

    protected void drawStickers(Canvas canvas) {
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }
        if (showAllBorder) {
            for (Sticker sticker : stickers) {
                if (sticker != null && sticker != currentSticker && sticker.isVisible()) {
                    drawBorder(canvas, corners(sticker), allBorderPaint);
                }
            }
        }
        if (currentSticker != null && !locked && showIcons && stickers.contains(currentSticker)) {
            float[] c = corners(currentSticker);
            drawBorder(canvas, c, borderPaint);
            placeIcons(currentSticker, c);
            for (BitmapStickerIcon icon : activeIcons) {
                icon.draw(canvas, iconPaint);
            }
        } else {
            activeIcons.clear();
        }
    }

    /** Corners left-top, right-top, left-bottom, right-bottom in view coordinates (flips not applied). */
    private static float[] corners(Sticker sticker) {
        Rect b = sticker.getRealBounds();
        float left = b.left;
        float top = b.top;
        float right = left + sticker.getWidth();
        float bottom = top + sticker.getHeight();
        return sticker.getMappedPoints(new float[]{left, top, right, top, left, bottom, right, bottom});
    }

    private static void drawBorder(Canvas canvas, float[] c, Paint paint) {
        canvas.drawLine(c[0], c[1], c[2], c[3], paint);
        canvas.drawLine(c[0], c[1], c[4], c[5], paint);
        canvas.drawLine(c[2], c[3], c[6], c[7], paint);
        canvas.drawLine(c[6], c[7], c[4], c[5], paint);
    }

    private void placeIcons(Sticker sticker, float[] c) {
        activeIcons.clear();
        activeIcons.add(deleteIcon);
        activeIcons.add(zoomIcon);
        if (sticker.showConfirm()) activeIcons.add(copyIcon);
        activeIcons.add(sticker.showEdit() ? editIcon : flipIcon);
        if (sticker.showStretch()) {
            for (BitmapStickerIcon icon : stretchIcons) activeIcons.add(icon);
        }
        for (BitmapStickerIcon icon : activeIcons) {
            switch (icon.getPosition()) {
                case BitmapStickerIcon.LEFT_TOP:
                    icon.setX(c[0]);
                    icon.setY(c[1]);
                    break;
                case BitmapStickerIcon.RIGHT_TOP:
                    icon.setX(c[2]);
                    icon.setY(c[3]);
                    break;
                case BitmapStickerIcon.LEFT_BOTTOM:
                    icon.setX(c[4]);
                    icon.setY(c[5]);
                    break;
                case BitmapStickerIcon.RIGHT_BOTTOM:
                    icon.setX(c[6]);
                    icon.setY(c[7]);
                    break;
                case BitmapStickerIcon.LEFT_CENTER:
                    icon.setX((c[0] + c[4]) / 2f);
                    icon.setY((c[1] + c[5]) / 2f);
                    break;
                case BitmapStickerIcon.TOP_CENTER:
                    icon.setX((c[0] + c[2]) / 2f);
                    icon.setY((c[1] + c[3]) / 2f);
                    break;
                case BitmapStickerIcon.RIGHT_CENTER:
                    icon.setX((c[2] + c[6]) / 2f);
                    icon.setY((c[3] + c[7]) / 2f);
                    break;
                default:
                    icon.setX((c[4] + c[6]) / 2f);
                    icon.setY((c[5] + c[7]) / 2f);
                    break;
            }
        }
    }

    // ---- touch --------------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) return super.onInterceptTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return findCurrentIconTouched(ev.getX(), ev.getY()) != null
                    || findHandlingSticker(ev.getX(), ev.getY()) != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            if (targetView != null) {
                forwardToTarget(event);
                return true;
            }
            return super.onTouchEvent(event);
        }
        if (currentMode == MODE_TARGET && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            forwardToTarget(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                currentMode = MODE_NONE;
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onTouchDown(event)) {
                    if (targetView != null) {
                        currentMode = MODE_TARGET;
                        forwardToTarget(event);
                        return true;
                    }
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentSticker != null && currentMode != MODE_ICON && event.getPointerCount() >= 2) {
                    oldDistance = calculateDistance(event);
                    oldRotation = calculateRotation(event);
                    midPoint = calculateMidPoint(event);
                    downMatrix.set(currentSticker.getMatrix());
                    currentMode = MODE_ZOOM_WITH_TWO_FINGER;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleCurrentMode(event);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (currentMode == MODE_ZOOM_WITH_TWO_FINGER && currentSticker != null) {
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerZoomFinished(currentSticker);
                        onStickerOperationListener.onStickerChanged();
                    }
                }
                currentMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                currentMode = MODE_NONE;
                break;
            default:
                break;
        }
        return true;
    }

    protected boolean onTouchDown(MotionEvent event) {
        currentMode = MODE_DRAG;
        downX = event.getX();
        downY = event.getY();
        if (currentSticker != null) {
            midPoint = currentSticker.getMappedCenterPoint();
            oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
            oldRotation = rotation(midPoint.x, midPoint.y, downX, downY);
        }
        currentIcon = findCurrentIconTouched(downX, downY);
        if (currentIcon != null) {
            currentMode = MODE_ICON;
            downMatrix.set(currentSticker.getMatrix());
            currentIcon.onActionDown(this, event);
        } else {
            currentSticker = findHandlingSticker(downX, downY);
            if (currentSticker != null) {
                downMatrix.set(currentSticker.getMatrix());
            }
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerTouchedDown(currentSticker,
                    currentSticker == null ? -1 : stickers.indexOf(currentSticker));
        }
        invalidate();
        return currentIcon != null || currentSticker != null;
    }

    protected void onTouchUp(MotionEvent event) {
        long now = SystemClock.uptimeMillis();
        if (currentMode == MODE_ICON && currentIcon != null && currentSticker != null) {
            currentIcon.onActionUp(this, event);
        }
        if (currentMode == MODE_DRAG && currentSticker != null) {
            boolean moved = Math.abs(event.getX() - downX) >= touchSlop || Math.abs(event.getY() - downY) >= touchSlop;
            if (!moved) {
                Sticker clicked = currentSticker;
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerClicked(clicked);
                    if (lastClickSticker == clicked && now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                        onStickerOperationListener.onStickerDoubleTapped(clicked);
                    }
                }
                lastClickSticker = clicked;
                lastClickTime = now;
            } else if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDragFinished(currentSticker);
                onStickerOperationListener.onStickerChanged();
            }
        }
        currentMode = MODE_NONE;
        currentIcon = null;
        invalidate();
    }

    protected void handleCurrentMode(MotionEvent event) {
        switch (currentMode) {
            case MODE_DRAG:
                if (currentSticker != null) {
                    moveMatrix.set(downMatrix);
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setMatrix(moveMatrix);
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerDragging(currentSticker);
                    }
                }
                break;
            case MODE_ZOOM_WITH_TWO_FINGER:
                if (currentSticker != null && event.getPointerCount() >= 2 && oldDistance > 0) {
                    float newDistance = calculateDistance(event);
                    float newRotation = calculateRotation(event);
                    moveMatrix.set(downMatrix);
                    moveMatrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
                    moveMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
                    currentSticker.setMatrix(moveMatrix);
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerDragging(currentSticker);
                    }
                }
                break;
            case MODE_ICON:
                if (currentSticker != null && currentIcon != null) {
                    currentIcon.onActionMove(this, event);
                }
                break;
            default:
                break;
        }
    }

    /** Zoom handle: scale and rotate the current sticker about its centre, following the finger. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null || oldDistance <= 0) return;
        float newDistance = distance(midPoint.x, midPoint.y, event.getX(), event.getY());
        float newRotation = rotation(midPoint.x, midPoint.y, event.getX(), event.getY());
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
        moveMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
        currentSticker.setMatrix(moveMatrix);
        invalidate();
    }

    /** Stretch handle: moves one edge of the current sticker's bounds to the finger (sticker coordinates). */
    public void stretchCurrentSticker(int direction, MotionEvent event) {
        Sticker sticker = currentSticker;
        if (sticker == null) return;
        Matrix inverse = new Matrix();
        if (!sticker.getMatrix().invert(inverse)) return;
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        Rect b = sticker.getRealBounds();
        float scale = Math.max(sticker.getCurrentScale(), 0.0001f);
        int min = (int) Math.ceil(minStretchSize / scale);
        switch (direction) {
            case STRETCH_LEFT:
                b.left = Math.min((int) p[0], b.right - min);
                break;
            case STRETCH_TOP:
                b.top = Math.min((int) p[1], b.bottom - min);
                break;
            case STRETCH_RIGHT:
                b.right = Math.max((int) p[0], b.left + min);
                break;
            default:
                b.bottom = Math.max((int) p[1], b.top + min);
                break;
        }
        invalidate();
    }

    public void flipCurrentSticker(int direction) {
        flip(currentSticker, direction);
    }

    public void flip(Sticker sticker, int direction) {
        if (sticker == null) return;
        PointF center = sticker.getCenterPoint();
        if ((direction & FLIP_HORIZONTALLY) > 0) {
            sticker.getMatrix().preScale(-1, 1, center.x, center.y);
            sticker.setFlippedHorizontally(!sticker.isFlippedHorizontally());
        }
        if ((direction & FLIP_VERTICALLY) > 0) {
            sticker.getMatrix().preScale(1, -1, center.x, center.y);
            sticker.setFlippedVertically(!sticker.isFlippedVertically());
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(sticker);
            onStickerOperationListener.onStickerChanged();
        }
        invalidate();
    }

    /** Copy/confirm handle (CopyIconEvent). */
    public void onStickConfirmed() {
        if (currentSticker != null && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerCopied(currentSticker);
        }
    }

    /** Edit handle (EditIconEvent). */
    public void onStickEdit() {
        if (currentSticker != null && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerEdit(currentSticker);
        }
    }

    private BitmapStickerIcon findCurrentIconTouched(float x, float y) {
        if (currentSticker == null || !showIcons || locked) return null;
        for (BitmapStickerIcon icon : activeIcons) {
            if (icon.isHit(x, y)) return icon;
        }
        return null;
    }

    /** Topmost visible sticker under the point. */
    private Sticker findHandlingSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker != null && sticker.isVisible() && sticker.contains(x, y)) {
                return sticker;
            }
        }
        return null;
    }

    private void forwardToTarget(MotionEvent event) {
        if (targetView == null) return;
        int[] mine = new int[2];
        int[] theirs = new int[2];
        getLocationInWindow(mine);
        targetView.getLocationInWindow(theirs);
        MotionEvent copy = MotionEvent.obtain(event);
        copy.offsetLocation(mine[0] - theirs[0], mine[1] - theirs[1]);
        targetView.dispatchTouchEvent(copy);
        copy.recycle();
    }

    private static float calculateDistance(MotionEvent event) {
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    private static float calculateRotation(MotionEvent event) {
        return rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    private static PointF calculateMidPoint(MotionEvent event) {
        return new PointF((event.getX(0) + event.getX(1)) / 2f, (event.getY(0) + event.getY(1)) / 2f);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    // ---- adding and removing ------------------------------------------------------------------

    public StickerView addSticker(Sticker sticker) {
        return addSticker(sticker, CENTER);
    }

    /** Adds a sticker; unless it carries a restored matrix it is scaled to fit and put at {@code position}. */
    public StickerView addSticker(final Sticker sticker, final int position) {
        if (isLaidOut()) {
            addStickerImmediately(sticker, position);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    addStickerImmediately(sticker, position);
                }
            });
        }
        return this;
    }

    protected void addStickerImmediately(Sticker sticker, int position) {
        if (!sticker.isRecover()) {
            setStickerPosition(sticker, position);
        }
        addToList(sticker);
    }

    private void addToList(Sticker sticker) {
        currentSticker = sticker;
        stickers.add(sticker);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    protected void setStickerPosition(Sticker sticker, int position) {
        float viewW = getWidth();
        float viewH = getHeight();
        float sw = Math.max(sticker.getWidth(), 1);
        float sh = Math.max(sticker.getHeight(), 1);
        float scale;
        if (sticker.isBrand()) {
            scale = Math.min(1f, Math.min(viewW * 0.4f / sw, viewH * 0.4f / sh));
        } else if (sticker instanceof TextSticker) {
            scale = Math.min(1f, Math.min(viewW * 0.8f / sw, viewH * 0.8f / sh));
        } else {
            scale = Math.min(viewW / sw, viewH / sh) / 2f;
        }
        if (scale <= 0) scale = 1f;
        float w = sw * scale;
        float h = sh * scale;
        float margin = Math.min(viewW, viewH) * 0.03f;
        float dx = (position & LEFT) > 0 ? margin : (position & RIGHT) > 0 ? viewW - w - margin : (viewW - w) / 2f;
        float dy = (position & TOP) > 0 ? margin : (position & BOTTOM) > 0 ? viewH - h - margin : (viewH - h) / 2f;
        Rect b = sticker.getRealBounds();
        Matrix m = sticker.getMatrix();
        m.reset();
        m.postTranslate(-b.left, -b.top);
        m.postScale(scale, scale);
        m.postTranslate(dx, dy);
    }

    /**
     * DIY screen: {@code location} holds left, top and the scale (in {@code right}); null keeps the sticker's
     * restored matrix.
     */
    public void addDiySticker(Sticker sticker, RectF location) {
        if (location != null) {
            Matrix m = sticker.getMatrix();
            m.reset();
            m.postScale(location.right, location.right);
            m.postTranslate(location.left, location.top);
        }
        addToList(sticker);
    }

    /** DIY screen: fits the text sticker into the box (x, y, width, height), centred. */
    public void addDiyTextSticker(Sticker sticker, float x, float y, float width, float height) {
        float sw = Math.max(sticker.getWidth(), 1);
        float sh = Math.max(sticker.getHeight(), 1);
        float scale = Math.min(width / sw, height / sh);
        if (scale <= 0) scale = 1f;
        Matrix m = sticker.getMatrix();
        m.reset();
        m.postScale(scale, scale);
        m.postTranslate(x + (width - sw * scale) / 2f, y + (height - sh * scale) / 2f);
        addToList(sticker);
    }

    /**
     * Template screen: the template was laid out on a canvas of canvasW x canvasH; the sticker's box there is
     * viewW x viewH times {@code scale}, centred at (x, y) and turned by {@code rotate} radians.
     */
    public void addTemplateSticker(Sticker sticker, double canvasW, double canvasH, double viewW, double viewH,
                                   float scale, double x, double y, double rotate) {
        float ratio = canvasW > 0 ? (float) (getWidth() / canvasW) : 1f;
        if (ratio <= 0) ratio = canvasH > 0 ? (float) (getHeight() / canvasH) : 1f;
        float sw = Math.max(sticker.getWidth(), 1);
        float sh = Math.max(sticker.getHeight(), 1);
        float targetW = (float) (viewW * scale * ratio);
        float targetH = (float) (viewH * scale * ratio);
        float s = targetW > 0 ? targetW / sw : (targetH > 0 ? targetH / sh : 1f);
        float cx = (float) (x * ratio);
        float cy = (float) (y * ratio);
        Matrix m = sticker.getMatrix();
        m.reset();
        m.postScale(s, s);
        m.postTranslate(cx - sw * s / 2f, cy - sh * s / 2f);
        m.postRotate((float) Math.toDegrees(rotate), cx, cy);
        sticker.setRecover(true);
        addToList(sticker);
    }

    public boolean remove(Sticker sticker) {
        if (sticker == null || !stickers.remove(sticker)) return false;
        if (sticker == currentSticker) currentSticker = null;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
            onStickerOperationListener.onStickerChanged();
        }
        invalidate();
        return true;
    }

    public boolean removeCurrentSticker() {
        return remove(currentSticker);
    }

    public void removeAllStickers() {
        for (Sticker sticker : stickers) {
            sticker.release();
        }
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    public void removeBrandSticker() {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker.isBrand()) {
                stickers.remove(i);
                if (sticker == currentSticker) currentSticker = null;
            }
        }
        invalidate();
    }

    public void removeMasonicSticker() {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker instanceof MasonicSticker) {
                stickers.remove(i);
                if (sticker == currentSticker) currentSticker = null;
            }
        }
        invalidate();
    }

    // ---- state --------------------------------------------------------------------------------

    /** The live list of stickers, bottom first. */
    public ArrayList<Sticker> getStickers() {
        return stickers;
    }

    public List<MasonicSticker> getMasonicStickers() {
        List<MasonicSticker> result = new ArrayList<>();
        for (Sticker sticker : stickers) {
            if (sticker instanceof MasonicSticker) result.add((MasonicSticker) sticker);
        }
        return result;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Makes the sticker at {@code index} current; an index outside the list clears the selection. */
    public void setCurrentSticker(int index) {
        currentSticker = index >= 0 && index < stickers.size() ? stickers.get(index) : null;
        invalidate();
    }

    /** Corners of the sticker in view coordinates: left-top, right-top, left-bottom, right-bottom (x, y each). */
    public float[] getStickerPoints(Sticker sticker) {
        if (sticker == null) return new float[8];
        return sticker.getMappedBoundPoints();
    }

    /** Shows each sticker only within its frame range, for the frame at {@code index}. */
    public void updateSticksVisibleState(int index) {
        for (Sticker sticker : stickers) {
            sticker.updateVisibleState(index);
        }
        postInvalidate();
    }

    public void showIcons(boolean show) {
        showIcons = show;
        invalidate();
    }

    public boolean isShowIcons() {
        return showIcons;
    }

    /** Outlines every sticker, not only the current one. */
    public StickerView setShowAllBorder(boolean showAllBorder) {
        this.showAllBorder = showAllBorder;
        invalidate();
        return this;
    }

    /** A locked view neither selects nor moves stickers (touches go to the bound target, if any). */
    public void setLocked(boolean locked, boolean invalidate) {
        this.locked = locked;
        if (invalidate) invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Touches that hit no sticker are passed on to {@code target} (e.g. to pan and zoom the picture below). */
    public void bindTargetGesture(View target) {
        targetView = target;
    }

    public void unBindTargetGesture() {
        targetView = null;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
        return this;
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragging(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker, int stickerIndex);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerCopied(Sticker sticker);

        void onStickerEdit(Sticker sticker);

        void onStickerChanged();
    }
}
