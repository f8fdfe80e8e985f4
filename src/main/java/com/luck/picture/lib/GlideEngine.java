/*
 * Gives the picture selector's ImageEngine a Glide backend. Folder covers and grid cells are
 * decoded at the fixed override size from the constructor and center-cropped. Both preview loads
 * fetch the image at its natural size into the plain ImageView.
 */
package com.luck.picture.lib;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * The album's image loading with Glide: list thumbnails are loaded at the override size
 * (what glideOverride(width, height) set on the old album), previews at full size.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Pixel size for thumbnails; Glide decodes to this size instead of the view's measured size.
     */
    private final int overrideWidth;
    private final int overrideHeight;

    public GlideEngine(int overrideWidth, int overrideHeight) {
        this.overrideWidth = overrideWidth;
        this.overrideHeight = overrideHeight;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // Loads into imageView only, as the short overload does; longImageView and callback are
        // not touched.
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Folder covers and grid cells share one size and a center crop, so each picture fills its
        // cell.
        Glide.with(context).load(url).override(overrideWidth, overrideHeight).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).override(overrideWidth, overrideHeight).centerCrop().into(imageView);
    }
}
