/*
 * Singleton ILoaderProxy that forwards each loadImage call to a loader registered statically
 * through setImageLoader. A loader must be registered before images are loaded; with the debug
 * flag from JAdConf set, a missing loader raises IllegalStateException.
 */
package com.ixdetro.adsdk.loader;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.ixdetro.adsdk.JAdConf;

/**
 * image loader helper
 */
public class ImageHelper implements ILoaderProxy {

    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, through class
     * initialization.
     */
    private static class Holder {
        private static ImageHelper mInstance = new ImageHelper();
    }

    private ImageHelper() {
    }

    public static ImageHelper getInstance() {
        return Holder.mInstance;
    }

    /**
     * Static, so a loader set before or after getInstance is seen by the one instance.
     */
    private static ILoaderProxy sLoader = null;

    public static void setImageLoader(ILoaderProxy loader) {
        ImageHelper.sLoader = loader;
    }

    private ILoaderProxy getLoader() {
        if (sLoader == null && JAdConf.isIsDebug()) {
            throw new IllegalStateException("please call ImageHelper.setImageLoader(...),or JAdSDK.get().initialize(...)");
        }
        return sLoader;
    }

    @Override
    public void loadImage(ImageView imageView, @Nullable String url) {
        getLoader().loadImage(imageView, url);
    }

}
