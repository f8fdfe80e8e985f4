// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable), whose decoder is a native library that
// can't load on this JVM: an ImageView that shows the drawable it is given (a GifDrawable animates itself).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
