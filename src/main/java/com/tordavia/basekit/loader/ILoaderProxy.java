/*
 * Contract for a pluggable image loader: load an untyped source into an ImageView with options or
 * a callback, load GIFs, and clear memory or disk caches.
 */
package com.tordavia.basekit.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ILoaderProxy {

    void loadImage(ImageView imageView, Object url);

    void loadImage(ImageView imageView, Object url, LoaderOptions options);

    void loadImage(ImageView imageView, Object url, ICallback<Bitmap> callback);

    void loadGif(ImageView imageView, Object url, boolean isAsBitmap);

    void clearMemoryCache(Context context);

    void clearDiskCache(Context context);

}
