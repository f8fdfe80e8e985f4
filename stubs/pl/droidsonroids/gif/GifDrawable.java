// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose decoder is a native library that
// can't load on this JVM: an animated Drawable over the pure Java GifStream. It knows the frames, their
// durations and the loop count, renders any frame to a Bitmap, and plays itself (start/pause) on the
// Drawable's callback, drawing the current frame scaled to its bounds.
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Decodes the GIF up front, shows frame 0 and starts playing at once. Each run of nextFrame
 * advances one frame after the current frame's duration, wrapping to 0 until loopCount loops
 * finish (0 loops forever). Frames advance only while a callback is attached, and draw()
 * reschedules when one arrives late.
 */
public class GifDrawable extends Drawable implements Animatable {

    private final GifStream stream;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Rect srcRect;
    private Bitmap current;
    private int currentIndex;
    private int loopCount;
    private int loopsDone;
    private boolean running;
    private boolean scheduled;
    private volatile boolean recycled;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (!running || recycled) return;
            int next = currentIndex + 1;
            if (next >= stream.frameCount()) {
                loopsDone++;
                if (loopCount != 0 && loopsDone >= loopCount) {
                    running = false;
                    return;
                }
                next = 0;
            }
            showFrame(next);
            scheduleNext();
        }
    };

    public GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        this(new InputSource.UriSource(resolver, uri));
    }

    public GifDrawable(File file) throws IOException {
        this(new InputSource.FileSource(file));
    }

    public GifDrawable(String filePath) throws IOException {
        this(new InputSource.FileSource(filePath));
    }

    private GifDrawable(InputSource source) throws IOException {
        stream = GifStream.parse(source.read());
        loopCount = stream.loopCount;
        srcRect = new Rect(0, 0, stream.width, stream.height);
        current = Bitmap.createBitmap(stream.width, stream.height, Bitmap.Config.ARGB_8888);
        showFrame(0);
        running = true;
        scheduleNext();
    }

    private void showFrame(int index) {
        int[] pixels = stream.render(index);
        current.setPixels(pixels, 0, stream.width, 0, 0, stream.width, stream.height);
        currentIndex = index;
        invalidateSelf();
    }

    private void scheduleNext() {
        if (stream.frameCount() > 1 && getCallback() != null) {
            scheduled = true;
            scheduleSelf(nextFrame, SystemClock.uptimeMillis() + stream.frameDuration(currentIndex));
        }
    }

    /** total duration of one loop, in milliseconds */
    public int getDuration() {
        return stream.duration();
    }

    public int getNumberOfFrames() {
        return stream.frameCount();
    }

    /** duration of frame {@code index}, in milliseconds */
    public int getFrameDuration(int index) {
        return stream.frameDuration(index);
    }

    /** a new Bitmap of the whole picture as shown at frame {@code index} */
    public Bitmap seekToFrameAndGet(int index) {
        // Unlike the library, which moves playback to this frame, this stub only renders the frame
        // into a new Bitmap and leaves the shown frame unchanged.
        int[] pixels = stream.render(index);
        return Bitmap.createBitmap(pixels, stream.width, stream.height, Bitmap.Config.ARGB_8888);
    }

    public int getLoopCount() {
        return loopCount;
    }

    /** 0 plays forever */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        running = false;
        recycled = true;
        unscheduleSelf(nextFrame);
        current.recycle();
    }

    @Override
    public void start() {
        if (running || recycled) return;
        running = true;
        loopsDone = 0;
        scheduleNext();
    }

    @Override
    public void stop() {
        running = false;
        scheduled = false;
        unscheduleSelf(nextFrame);
    }

    public void pause() {
        stop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled) return;
        if (running && !scheduled) scheduleNext(); // the callback (a view) may come after start
        canvas.drawBitmap(current, srcRect, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return stream.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return stream.height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
