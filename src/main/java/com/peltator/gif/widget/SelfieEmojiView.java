/*
 * Stacks four layers into a selfie sticker, then records it as bitmap frames and plays them back.
 * Photos go into two ImageViews, mirrored left to right, and two PAGViews loop an animated
 * background and foreground. getFrameShot paints the visible layers in order onto one white
 * bitmap. A capture timer calls it every FRAME_PERIOD ms and stores each result by frame index in
 * bitmapSparseArray, and a play timer later shows those frames in playViewShot. Both timers and
 * the cache are shared state, released by clear when the view leaves its window.
 */
package com.peltator.gif.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import ch.halcyon.squareprogressbar.SquareProgressView;

import com.common.component.utils.FileUtils;
import com.peltator.gif.R;
import com.peltator.gif.constants.GifConstants;
import com.peltator.gif.utils.RxTimer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;
import org.libpag.PAGView;

public class SelfieEmojiView extends FrameLayout {
    /**
     * Interval between captured or played frames in milliseconds: 1000 / 10 = 100 ms, which gives
     * ten frames per second.
     */
    public static final int FRAME_PERIOD = 1000 / 10;
    /**
     * When false, the photo layer is hidden and left out of frame shots; toggleRemoveBg can only
     * switch it off once a face bitmap exists.
     */
    private boolean hasOriginalLayer = true;
    /**
     * Set when a face bitmap is applied and reset by clearFaceLayer; toggleRemoveBg checks it.
     */
    private boolean hasFace = false;
    private ImageView originalLayer;
    private ImageView faceLayer;
    private PAGView bgLayer;
    private PAGView frontLayer;
    private SquareProgressView spv;
    private RxTimer mShotTimer;
    private RxTimer mPlayTimer;
    private ImageView playViewShot;

    /**
     * Captured frames keyed by timer frame index; startCacheViewShot fills it,
     * startPlayCacheViewShot reads it and clear empties it.
     */
    private SparseArray<Bitmap> bitmapSparseArray;

    public SelfieEmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SelfieEmojiView(Context context) {
        this(context, null);
    }

    public SelfieEmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_selfie_emoji, this, true);
        originalLayer = root.findViewById(R.id.original_layer);
        faceLayer = root.findViewById(R.id.face_layer);
        bgLayer = root.findViewById(R.id.bg_layer);
        frontLayer = root.findViewById(R.id.front_layer);
        spv = root.findViewById(R.id.spv);
        // Styles the progress border: no start or center line, the app's red color and a 5 dp
        // stroke.
        spv.setStartline(false);
        spv.setCenterline(false);
        spv.setColor(ContextCompat.getColor(getContext(), R.color.main_color_red));
        spv.setWidthInDp(5);
        playViewShot = root.findViewById(R.id.play_view_shot);
        bitmapSparseArray = new SparseArray<>();
    }

    /**
     * Values above 100 are capped, so 150 shows a full border; anything at or below 100, negatives
     * included, passes through unchanged.
     */
    public void setProgress(double progress) {
        double dp = progress;
        if (progress > 100) {
            dp = 100;
        }
        spv.setProgress(dp);
    }

    /**
     * Expects the segmented background and face cut-out of the same photo. Both are mirrored and
     * applied inside a posted task, so this may be called from a worker thread. revertX recycles
     * the passed bitmaps, so they must not be used afterwards.
     */
    public void setSegmentResult(Bitmap background, Bitmap foreground) {
        originalLayer.post(() -> {
            Bitmap flippedBackground = revertX(background);
            Bitmap flippedForeground = revertX(foreground);
            originalLayer.setImageBitmap(flippedBackground);
            faceLayer.setImageBitmap(flippedForeground);
            hasFace = true;
        });
    }


    /**
     * Mirrors the photo and shows it on the UI thread; bm is recycled, so the caller must not
     * reuse it.
     */
    public void setOriginalLayer(Bitmap bm) {
        originalLayer.post(() -> {
            Bitmap flipped = revertX(bm);
            originalLayer.setImageBitmap(flipped);
        });
    }

    /**
     * Posts through originalLayer only to reach the UI thread; the mirrored face goes into
     * faceLayer and enables toggleRemoveBg. bm is recycled.
     */
    public void setFaceLayer(Bitmap bm) {
        originalLayer.post(() -> {
            Bitmap flipped = revertX(bm);
            faceLayer.setImageBitmap(flipped);
            hasFace = true;
        });
    }

    private Bitmap getFaceLayer() {
        return getViewShot(faceLayer);

    }

    /**
     * A repeat count of 0 makes libpag loop the animation without end; setting it VISIBLE lets
     * getBgLayer include it in frame shots.
     */
    public void setBgLayer(String path) {
        bgLayer.setComposition(PAGFile.Load(path));
        bgLayer.setRepeatCount(0);
        bgLayer.play();
        bgLayer.setVisibility(VISIBLE);
    }

    /**
     * Returns null once clearBgLayer has hidden the view, so getFrameShot skips this layer.
     */
    private Bitmap getBgLayer() {
        if (bgLayer.getVisibility() == GONE) {
            return null;
        }
        return bgLayer.getBitmap();
    }

    private Bitmap getOriginalLayer() {
        if (!hasOriginalLayer) {
            return null;
        }
        return getViewShot(originalLayer);
    }

    /**
     * Same setup as setBgLayer, for the animation drawn above the face.
     */
    public void setFrontLayer(String path) {
        frontLayer.setComposition(PAGFile.Load(path));
        frontLayer.setRepeatCount(0);
        frontLayer.play();
        frontLayer.setVisibility(VISIBLE);
    }

    private Bitmap getFrontLayer() {
        if (frontLayer.getVisibility() == GONE) {
            return null;
        }
        return frontLayer.getBitmap();
    }


    /**
     * Without a face, nothing changes and the current state is returned (true at start). With a
     * face, the photo layer flips between shown and GONE and the new state is returned, so false
     * means the background is removed.
     */
    public boolean toggleRemoveBg() {
        if (hasFace) {
            hasOriginalLayer = !hasOriginalLayer;
            originalLayer.setVisibility(hasOriginalLayer ? VISIBLE : GONE);
        }
        return hasOriginalLayer;
    }

    public void showOriginalLayer() {
        hasOriginalLayer = true;
        originalLayer.setVisibility(VISIBLE);
    }


    /**
     * Empties the composition, stops playback and frees its caches before hiding the view; once
     * GONE, getFrontLayer returns null.
     */
    public void clearFrontLayer() {
        PAGComposition composition = frontLayer.getComposition();
        if (composition != null) composition.removeAllLayers();
        frontLayer.stop();
        frontLayer.freeCache();
        frontLayer.destroyDrawingCache();
        frontLayer.setVisibility(GONE);
    }

    public void clearBgLayer() {
        PAGComposition composition = bgLayer.getComposition();
        if (composition != null) composition.removeAllLayers();
        bgLayer.stop();
        bgLayer.freeCache();
        bgLayer.destroyDrawingCache();
        bgLayer.setVisibility(GONE);
    }


    public SparseArray<Bitmap> getBitmapSparseArray() {
        return bitmapSparseArray;
    }

    public void clearFaceLayer() {
        faceLayer.setImageBitmap(null);
        hasFace = false;
    }

    public void clearOriginalLayer() {
        originalLayer.setImageBitmap(null);
    }

    /**
     * Must run after layout, because a zero width or height makes Bitmap.createBitmap throw.
     * Layers are drawn at the origin over white in this order: photo, PAG background, face, PAG
     * foreground, so each later layer covers the earlier ones.
     */
    public Bitmap getFrameShot() {
        Bitmap viewShot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        viewShot.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(viewShot);
        Bitmap originalShot = getOriginalLayer();
        Bitmap bgLayerShot = getBgLayer();
        Bitmap faceLayerShot = getFaceLayer();
        Bitmap frontLayerShot = getFrontLayer();
        if (originalShot != null) {
            canvas.drawBitmap(originalShot, 0, 0, null);
        }
        if (bgLayerShot != null) {
            canvas.drawBitmap(bgLayerShot, 0, 0, null);
        }
        if (faceLayerShot != null) {
            canvas.drawBitmap(faceLayerShot, 0, 0, null);
        }
        if (frontLayerShot != null) {
            canvas.drawBitmap(frontLayerShot, 0, 0, null);
        }

        // The frame is resized to a fixed 480 x 480, so a non-square view is stretched; for a 1080
        // x 1440 view, width scales by 0.444 and height by 0.333.
        viewShot = Bitmap.createScaledBitmap(viewShot, 480, 480, true);

        return viewShot;
    }

    /**
     * Renders the view into a bitmap of the view's own size; a view that has not been laid out has
     * zero size, and createBitmap then throws.
     */
    private Bitmap getViewShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Mirrors horizontally by scaling x by -1; createBitmap shifts the result back into a w x h
     * bitmap. The source is recycled here, so this method takes ownership of it.
     */
    private Bitmap revertX(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();

        Matrix m = new Matrix();
        m.postScale(-1, 1);   //镜像水平翻转
        Bitmap newBitmap = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
        source.recycle();
        return newBitmap;
    }

    /**
     * Does nothing while a capture timer exists. Each tick posts to the UI thread because
     * getFrameShot draws views; a frame index that comes again overwrites its stored bitmap.
     */
    public void startCacheViewShot() {
        if (mShotTimer == null) {
            mShotTimer = new RxTimer.Builder()
                    .initialDelay(0)
                    .period(FRAME_PERIOD)
                    .take(Long.MAX_VALUE)
                    .frameCount(Integer.MAX_VALUE)
                    .unit(TimeUnit.MILLISECONDS)
                    .onEmit(frameIndex -> post(() -> {
                        Bitmap bitmap = getFrameShot();
                        bitmapSparseArray.put(frameIndex, bitmap);
                    })).build().start();
        }
    }

    /**
     * Nulling the timer lets startCacheViewShot build a new one later.
     */
    public void stopCacheViewShot() {
        if (mShotTimer != null) {
            mShotTimer.stop();
            mShotTimer = null;
        }

    }

    /**
     * Drops the cached frames; files in the selfie frame directory are removed separately by
     * clearFileCache.
     */
    public void clearCacheViewShot() {
        bitmapSparseArray.clear();
    }

    public void clearFileCache() {
        FileUtils.INSTANCE.deleteDirWithFile(new File(GifConstants.INSTANCE.getDIR_SELFIE_FRAME()));
    }

    /**
     * The frame count is fixed from the cache size at the moment the timer is built. Indices with
     * no stored bitmap are skipped, and the image is set through post so the view is touched on
     * the UI thread.
     */
    public void startPlayCacheViewShot() {
        playViewShot.setVisibility(VISIBLE);
        if (mPlayTimer == null) {
            mPlayTimer = new RxTimer.Builder()
                    .initialDelay(0)
                    .period(FRAME_PERIOD)
                    .take(Long.MAX_VALUE)
                    .frameCount(bitmapSparseArray.size())
                    .unit(TimeUnit.MILLISECONDS)
                    .onEmit(frameIndex -> {
                        Bitmap bitmap = bitmapSparseArray.get(frameIndex);
                        Log.e("xxx", "startPlayCacheViewShot bitmap  " + frameIndex + " " + (bitmap == null));
                        if (bitmap != null)
                            post(() -> playViewShot.setImageBitmap(bitmap));
                    }).build().start();
        }
    }

    public void stopPlayCacheViewShot() {
        playViewShot.setVisibility(GONE);
        if (mPlayTimer != null) {
            mPlayTimer.stop();
            mPlayTimer = null;
        }
    }
    /**
     * Stops both timers and empties the frame cache when the view leaves its window, so no tick
     * keeps drawing into a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }
    public void clear() {
        stopCacheViewShot();
        stopPlayCacheViewShot();
        clearCacheViewShot();
    }
}
