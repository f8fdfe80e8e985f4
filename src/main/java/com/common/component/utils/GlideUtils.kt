package com.common.component.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

/**
 * Image loading through Glide: pictures (path, url, Uri, Bitmap, resource), GIFs, circles, bitmaps back.
 */
object GlideUtils {

    /** Glide refuses a destroyed activity: skip the load then */
    private fun usable(context: Context?): Boolean {
        if (context == null) return false
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return false
        return true
    }

    /**
     * Loads [model] (a path, url, Uri, Bitmap or drawable id) into [imageView];
     * [onFinish] runs once the load has ended, loaded or failed.
     */
    @JvmStatic
    @JvmOverloads
    fun loadImage(context: Context?, model: Any?, imageView: ImageView?, onFinish: (() -> Unit)? = null) {
        if (!usable(context) || imageView == null) {
            onFinish?.invoke()
            return
        }
        val request = Glide.with(context!!).load(model)
        if (onFinish == null) {
            request.into(imageView)
            return
        }
        request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, m: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                onFinish()
                return false
            }

            override fun onResourceReady(resource: Drawable?, m: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                onFinish()
                return false
            }
        }).into(imageView)
    }

    /** loads a picture scaled to [width] x [height] */
    @JvmStatic
    fun loadImageWithSize(context: Context?, model: Any?, width: Int, height: Int, imageView: ImageView?) {
        if (!usable(context) || imageView == null) return
        Glide.with(context!!).load(model)
            .apply(RequestOptions().override(width, height).centerCrop())
            .into(imageView)
    }

    /** loads a picture cut to a circle (avatars) */
    @JvmStatic
    fun loadCircleImage(context: Context?, model: Any?, imageView: ImageView?) {
        if (!usable(context) || imageView == null) return
        Glide.with(context!!).load(model)
            .apply(RequestOptions.circleCropTransform())
            .into(imageView)
    }

    /** loads an animated GIF (path, url or drawable id) and plays it */
    @JvmStatic
    fun loadGif(context: Context?, model: Any?, imageView: ImageView?) {
        if (!usable(context) || imageView == null) return
        Glide.with(context!!).asGif().load(model)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(imageView)
    }

    /**
     * Loads an animated GIF after [delayMillis] (the cover shows first, e.g. during a shared-element
     * transition), keeping what the view shows until the GIF is ready.
     */
    @JvmStatic
    fun loadGifAsync(context: Context?, model: Any?, imageView: ImageView?, delayMillis: Long) {
        if (imageView == null) return
        Handler(Looper.getMainLooper()).postDelayed({
            if (!usable(context)) return@postDelayed
            Glide.with(context!!).asGif().load(model)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(imageView.drawable)
                .into(imageView)
        }, delayMillis)
    }

    /** shows the first frame of a GIF only */
    @JvmStatic
    fun loadStaticGif(context: Context?, model: Any?, imageView: ImageView?) {
        if (!usable(context) || imageView == null) return
        Glide.with(context!!).asBitmap().load(model).into(imageView)
    }

    /**
     * Loads [model] as a Bitmap and hands it to [callback] (the caller shows it: nothing is set on
     * [imageView], which only sizes the request).
     */
    @JvmStatic
    fun loadImageWithBitmap(context: Context?, model: Any?, imageView: View?, callback: (Bitmap) -> Unit) {
        loadImageBackBitmap(context, model, imageView, callback) {}
    }

    /**
     * Loads [model] as a Bitmap: [successBack] gets it, [errorBack] runs when it fails.
     * [imageView] (if given) only sizes the request.
     */
    @JvmStatic
    fun loadImageBackBitmap(
        context: Context?,
        model: Any?,
        imageView: View? = null,
        successBack: (Bitmap) -> Unit,
        errorBack: () -> Unit
    ) {
        if (!usable(context)) {
            errorBack()
            return
        }
        var width = imageView?.width ?: 0
        var height = imageView?.height ?: 0
        if (width <= 0 || height <= 0) {
            width = Target.SIZE_ORIGINAL
            height = Target.SIZE_ORIGINAL
        }
        Glide.with(context!!).asBitmap().load(model)
            .into(object : CustomTarget<Bitmap>(width, height) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    successBack(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    errorBack()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}
