// Stand-in for libpag's org.libpag.PAGView (com.tencent.tav:libpag: its renderer is native Android code that
// can't run on this JVM). A plain view that keeps the composition, the repeat count and the play state;
// it draws nothing, so getBitmap() gives a transparent frame of the view's size.
package org.libpag;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class PAGView extends View {

    private PAGComposition composition;
    private int repeatCount = 1;
    private boolean playing;
    private boolean cacheEnabled;

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setComposition(PAGComposition composition) {
        this.composition = composition;
    }

    public PAGComposition getComposition() {
        return composition;
    }

    /** 0 = repeat for ever */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int repeatCount() {
        return repeatCount;
    }

    public void play() {
        playing = composition != null;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean cacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean value) {
        cacheEnabled = value;
    }

    /**
     * Empty, unlike libpag's PAGView, which frees its cached frames; this stub renders nothing, so
     * it has none.
     */
    public void freeCache() {
    }

    /** the current frame: transparent (nothing is rendered), null before the view is laid out */
    public Bitmap getBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    }
}
