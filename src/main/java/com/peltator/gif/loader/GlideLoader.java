/*
 * Adapts the ILoaderProxy image calls onto Glide. Plain and option-driven loads go through
 * typeRequest, which builds a bitmap request decoded as ARGB_8888, layers any LoaderOptions on top
 * of it, and targets the ImageView. The callback variant builds its own bitmap request and reports
 * the outcome through a listener. The GIF variant picks a single-frame bitmap or an animated GIF
 * decode, and the two cache methods clear Glide's memory or disk cache for the given context.
 */
package com.peltator.gif.loader;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tordavia.basekit.loader.ICallback;
import com.tordavia.basekit.loader.ILoaderProxy;
import com.tordavia.basekit.loader.LoaderOptions;

public class GlideLoader implements ILoaderProxy {

    @Override
    public void loadImage(ImageView imageView, Object url) {
        // Passing null options leaves only the ARGB_8888 format applied.
        typeRequest(imageView.getContext(), url, null).into(imageView);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, LoaderOptions options) {
        typeRequest(imageView.getContext(), url, options).into(imageView);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, final ICallback<Bitmap> callback) {
        // This path does not use typeRequest, so it gets Glide's default decode format and ignores
        // LoaderOptions.
        Glide.with(imageView.getContext()).asBitmap().load(url).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // A null exception is reported with the fixed text "load failed"; returning false
                // lets Glide go on to apply its own error handling to the target.
                if (callback != null) callback.onFailed(e == null ? "load failed" : e.getMessage());
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide still set the bitmap on the ImageView after the
                // callback runs.
                if (callback != null) callback.onSuccess(resource);
                return false;
            }
        }).into(imageView);
    }

    @Override
    public void loadGif(ImageView imageView, Object url, boolean isFrame) {
        if (isFrame) {//动态图显示第一帧,默认显示整个动态图
            // asBitmap decodes just one frame, and RESOURCE caches the decoded result on disk
            // rather than the source data.
            Glide.with(imageView.getContext()).asBitmap()
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(imageView);
        } else {
            Glide.with(imageView.getContext()).asGif()
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(imageView);
        }
    }

    @Override
    public void clearMemoryCache(Context context) {
        // Glide's clearMemory must be called on the main thread.
        Glide.get(context).clearMemory();
    }

    @Override
    public void clearDiskCache(Context context) {
        // Glide requires clearDiskCache to run off the main thread, so callers must invoke this
        // from a background thread.
        Glide.get(context).clearDiskCache();
    }

    /**
     * The base options are applied once up front; when options are given, the extended
     * RequestOptions are applied again on top of them.
     */
    private RequestBuilder<Bitmap> typeRequest(Context context, Object url, LoaderOptions options) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.format(DecodeFormat.PREFER_ARGB_8888);
        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context).asBitmap().load(url).apply(requestOptions);
        if (options != null) {
            // A resize happens only when both sizes are positive, so a request of 200x0 keeps the
            // source size.
            if (options.width > 0 && options.height > 0) {
                requestOptions = requestOptions.override(options.width, options.height);
            }
            if (options.isCenterInside) {
                requestOptions = requestOptions.centerInside();
            }
            // Both crop flags may be set at once, and they are applied in this order,
            // center-inside first.
            if (options.isCenterCrop) {
                requestOptions = requestOptions.centerCrop();
            }
            // Resource ids of 0 or below count as unset, for both the error and placeholder
            // images.
            if (options.errorResId > 0) {
                requestOptions = requestOptions.error(options.errorResId);
            }
            if (options.placeholderResId > 0) {
                requestOptions = requestOptions.placeholder(options.placeholderResId);
            }
            // skipMemory turns off disk caching as well as the memory cache.
            if (options.skipMemory) {
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
            }
            if (options.round > 0) {
                requestOptions = requestOptions.transform(new RoundedCorners(options.round));
            }
            // circle is checked after round, so circleCrop is applied last when both are set.
            if (options.circle) {
                requestOptions = requestOptions.circleCrop();
            }
            bitmapRequestBuilder = bitmapRequestBuilder.apply(requestOptions);
        }
        return bitmapRequestBuilder;
    }

}
