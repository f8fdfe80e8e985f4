/*
 * Declares the single hook the SDK calls to load an image URL into a view.
 */
package com.ixdetro.adsdk.loader;

import androidx.annotation.Nullable;
import android.widget.ImageView;

/**
 * loader proxy interface
 */
public interface ILoaderProxy {
    void loadImage(@Nullable ImageView view, @Nullable String url);
}
