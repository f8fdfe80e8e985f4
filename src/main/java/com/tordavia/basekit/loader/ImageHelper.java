/*
 * Exposes one shared ImageHelper that forwards every ILoaderProxy call unchanged to a loader
 * installed through the static setImageLoader.
 */
package com.tordavia.basekit.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Android {@link ImageView} 加载、展示 帮助类
 */
public class ImageHelper implements ILoaderProxy {

    /**
     * The nested holder class defers creating the instance until getInstance first touches it.
     */
    private static class Holder {
        private static ImageHelper mInstance = new ImageHelper();
    }

    public static ImageHelper getInstance() {
        return Holder.mInstance;
    }

    /**
     * The field is static, so one loader serves the whole process, and setImageLoader replaces it
     * for every later call.
     */
    private static ILoaderProxy sLoader;

    private ImageHelper() {
    }

    public static void setImageLoader(ILoaderProxy loader) {
        sLoader = loader;
    }

    @Override
    public void loadImage(ImageView imageView, Object url) {
        getLoader().loadImage(imageView, url);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, LoaderOptions options) {
        getLoader().loadImage(imageView, url, options);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, ICallback<Bitmap> callback) {
        getLoader().loadImage(imageView, url, callback);
    }

    @Override
    public void loadGif(ImageView imageView, Object url, boolean isAsBitmap) {
        getLoader().loadGif(imageView, url, isAsBitmap);
    }

    @Override
    public void clearMemoryCache(Context context) {
        getLoader().clearMemoryCache(context);
    }

    @Override
    public void clearDiskCache(Context context) {
        getLoader().clearDiskCache(context);
    }

    /**
     * Every forwarding method goes through here, so any call made before setImageLoader, or after
     * passing it null, throws IllegalStateException.
     */
    private ILoaderProxy getLoader() {
        if (sLoader == null) {
            throw new IllegalStateException("please call ImageHelper.setImageLoader(...)");
        }
        return sLoader;
    }

}
