/*
 * Draws a sticker that cycles through a list of frame drawables, given directly or decoded from
 * image files at construction. startPlay subscribes an RxJava interval whose tick count, taken
 * modulo the frame count, picks the current frame on the main thread and invalidates the bound
 * StickerView, and stopPlay disposes it. The frame interval is the original delay divided by the
 * speed, then raised to the static class-wide minimum unless keepOriginalSpeed is set.
 * updateDrawable picks a frame from a time value instead of the timer, and draw paints whichever
 * frame is current through the sticker matrix.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 加入了序列播放控制
 */
public class GifSticker extends Sticker {
    /**
     * Frame painted by draw and measured by getWidth/getHeight; replaced on each playback tick or
     * by updateDrawable, and null after release.
     */
    private Drawable currentDrawable;
    private List<Drawable> drawableList;
    private List<String> imageList;

    private StickerView stickerView;

    /**
     * Non-null while a playback subscription is held; startPlay subscribes only when it is null,
     * so a new interval takes effect only after stopPlay.
     */
    private Disposable mPlayDisposable;

    /**
     * Shared by every instance: the minimum frame interval in startPlay and the time unit in
     * updateDrawable; 1000 ms unless updateGifPlayDelay changes it.
     */
    private static int sGifPlayDelay = 1000;
    private Map<?, ?> flutterMap;
    private String flutterParamsJson;
    // 为 true 时播放间隔不受全局最小间隔限制
    private boolean keepOriginalSpeed;

    public String getFlutterParamsJson() {
        return flutterParamsJson;
    }

    public void setFlutterParamsJson(final String flutterParamsJson) {
        this.flutterParamsJson = flutterParamsJson;
    }

    public Map<?, ?> getFlutterMap() {
        return flutterMap;
    }

    public void setFlutterMap(final Map<?, ?> flutterMap) {
        this.flutterMap = flutterMap;
    }

    public void setKeepOriginalSpeed(boolean keepOriginalSpeed) {
        this.keepOriginalSpeed = keepOriginalSpeed;
    }

    public boolean getKeepOriginalSpeed() {
        return keepOriginalSpeed;
    }

    public boolean isKeepOriginalSpeed() {
        return keepOriginalSpeed;
    }

    private String text = "";

    public String getText() {
        return text;
    }

    private boolean isFromFlutter = false;

    public boolean isFromFlutter() {
        return isFromFlutter;
    }

    public void setFromFlutter(boolean fromFlutter) {
        isFromFlutter = fromFlutter;
    }

    public void setText(String text) {
        // Null or empty text is ignored and the previous value is kept, so text is never null.
        if (!TextUtils.isEmpty(text))
            this.text = text;
    }

    public GifSticker(List<Drawable> drawables, int imageDelay) {
        // The caller's list is kept, not copied, so release and restart later clear that same list
        // object.
        drawableList = drawables;
        this.imageDelay = imageDelay;
        oriImageDelay = imageDelay;
        // At least one drawable is required, because get(0) on an empty list throws.
        currentDrawable = drawableList.get(0);
        realBounds = new Rect(0, 0, currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
    }

    public GifSticker(Context context, List<String> paths, int imageDelay) {
        List<Drawable> drawables = new ArrayList<>();
        List<String> imagePaths = new ArrayList<>();
        for (String path : paths) {
            // Paths that fail to decode are skipped, and imageList records only the decoded paths,
            // so both lists stay index-aligned.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawables.add(drawable);
                imagePaths.add(path);
            }
        }
        drawableList = drawables;
        imageList = imagePaths;
        this.imageDelay = imageDelay;
        oriImageDelay = imageDelay;
        // no frame decoded: the sticker stays empty (an empty image list), and its callers leave it out
        if (drawableList.isEmpty()) return;
        currentDrawable = drawableList.get(0);
        realBounds = new Rect(0, 0, currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
    }

    /**
     * 原始帧间隔（毫秒）
     */
    private int oriImageDelay;
    /**
     * 当前帧间隔（毫秒）
     */
    private int imageDelay;
    /**
     * 当前倍率
     */
    private float speed = 1.0f;

    public int getImageDelay() {
        return imageDelay;
    }

    public boolean isEmptyOrSingle() {
        return drawableList == null || drawableList.size() == 1;
    }

    public List<String> getImageList() {
        return imageList;
    }

    @Override
    public Drawable getDrawable() {
        // Always the first frame, not the one currently shown.
        return drawableList.get(0);
    }

    @Override
    public GifSticker setDrawable(Drawable drawable) {
        return this;
    }

    public GifSticker bindStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
        return this;
    }

    public static void updateGifPlayDelay(int gifPlayDelay) {
        sGifPlayDelay = gifPlayDelay;
    }

    public void restart(List<String> imagePaths, List<Drawable> newDrawables, int imageDelay) {
        if (drawableList != null && !drawableList.isEmpty()) {
            drawableList.clear();
        }
        drawableList = newDrawables;
        imageList = imagePaths;
        this.imageDelay = imageDelay;
        this.oriImageDelay = imageDelay;
        // Bounds come from the new first frame; stopPlay must come before startPlay, because
        // startPlay keeps an existing subscription along with its old interval.
        currentDrawable = drawableList.get(0);
        realBounds = new Rect(0, 0, currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
        stopPlay();
        startPlay();
    }

    private void setImageDelay(int imageDelay) {
        this.imageDelay = imageDelay;
        stopPlay();
        startPlay();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Example: oriImageDelay 100 at speed 2 gives 50; at speed 10 it gives 10, clamped to 20.
        // startPlay may then raise the result to sGifPlayDelay, to 1000 by default, unless
        // keepOriginalSpeed is set.
        setImageDelay(Math.max((int) (oriImageDelay / this.speed), 20));
    }

    public float getSpeed() {
        return speed;
    }

    public void startPlay() {
        // The raised value is written back into imageDelay, so getImageDelay reports the clamped
        // interval.
        if (!keepOriginalSpeed)
            imageDelay = Math.max(sGifPlayDelay, imageDelay);

        // A single frame needs no timer, only one redraw.
        if (drawableList.size() == 1) {
            if (stickerView != null) stickerView.invalidate();
            return;
        }

        if (mPlayDisposable == null) {
            // The first tick fires at once, and each tick counter modulo the frame count is the
            // frame index, e.g. with 3 frames, ticks 0,1,2,3,4 show frames 0,1,2,0,1.
            mPlayDisposable = Flowable.interval(0, imageDelay, TimeUnit.MILLISECONDS)
                    .onBackpressureBuffer()
                    .take(Long.MAX_VALUE)
                    .map(new Function<Long, Integer>() {
                        @Override
                        public Integer apply(Long time) throws Exception {
                            return (int) (time % drawableList.size());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .forEach(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer index) {
                            // Runs on the main thread because of observeOn, so the frame swap and
                            // invalidate happen where the view draws.
                            currentDrawable = drawableList.get(index);
                            if (stickerView != null) stickerView.invalidate();
                        }
                    });
        }
    }

    private void stopPlay() {
        // Disposing ends the interval, and clearing the field lets the next startPlay subscribe
        // again.
        if (mPlayDisposable != null && !mPlayDisposable.isDisposed()) {
            mPlayDisposable.dispose();
            mPlayDisposable = null;
        }
    }


    @Override
    public void draw(Canvas canvas) {
        // A hidden sticker is still drawn, at alpha 0; otherwise an opacity of 0.5 gives alpha
        // 127.
        if (!isVisible) {
            setAlpha(0);
        } else {
            setAlpha((int) (getOpacity() * 255));
        }
        // save and restore limit the sticker matrix to this frame's drawing.
        canvas.save();
        canvas.concat(getMatrix());
        currentDrawable.setBounds(realBounds);
        currentDrawable.draw(canvas);
        canvas.restore();

    }

    @Override
    public void updateDrawable(int time) {
        // Example: sGifPlayDelay 1000, imageDelay 500, time 3 and 4 frames give round(6) = 6, and
        // 6 % 4 selects frame 2.
        int index = Math.round(sGifPlayDelay * time * 1.0f / imageDelay) % drawableList.size();
        currentDrawable = drawableList.get(index);
    }

    @Override
    public GifSticker setAlpha(int alpha) {
        // Only the current frame receives the alpha; draw reapplies it each time, so a frame that
        // becomes current gets the right value.
        currentDrawable.setAlpha(alpha);
        return this;
    }

    @Override
    public int getWidth() {
        return currentDrawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return currentDrawable.getIntrinsicHeight();
    }

    @Override
    protected boolean showConfirm() {
        // Confirm and edit controls appear only for stickers marked as coming from Flutter.
        return isFromFlutter;
    }

    @Override
    protected boolean showEdit() {
        return isFromFlutter;
    }

    @Override
    public void release() {
        super.release();
        // Empties the frame list itself, which for the drawable-list constructor is the caller's
        // list; stopPlay then ends the timer so no further ticks arrive.
        drawableList.clear();
        if (currentDrawable != null) {
            currentDrawable = null;
        }
        stopPlay();
    }

    public GifSticker copy() {
        // The frame list is copied, so releasing either sticker leaves the other's list intact,
        // though the drawables themselves are shared. The copy takes this sticker's current
        // imageDelay as its original delay at speed 1.0, has no StickerView bound and is not
        // playing.
        GifSticker sticker = new GifSticker(new ArrayList<>(drawableList), imageDelay);
        sticker.keepOriginalSpeed = keepOriginalSpeed;
        sticker.isFromFlutter = isFromFlutter;
        sticker.text = text;
        sticker.setStickerType(this.getStickerType());
        sticker.setStickerPath(this.getStickerPath());
        sticker.flutterMap = flutterMap;
        sticker.setDuration(getStartFrame(), getEndFrame());
        return sticker;
    }
}
