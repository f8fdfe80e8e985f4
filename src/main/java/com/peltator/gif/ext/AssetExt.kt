package com.peltator.gif.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.peltator.gif.app.GifApplication

/**
 * Converts an asset to a bitmap.
 * Make sure the file is under the assets folder.
 *
 * @param assetName name of the asset file
 * @return Bitmap
 */
fun readAssetImage(assetName: String): Bitmap {
    // assets.open throws IOException when no file with this name exists under the assets folder.
    return BitmapFactory.decodeStream(GifApplication.getContext().assets.open(assetName))
}

/** [readAssetImage] called on the asset name. */
@JvmName("readAssetImageOf")
fun String.readAssetImage(): Bitmap = readAssetImage(this)

/**
 * Converts a view to a bitmap.
 *
 * @receiver View
 * @return Bitmap
 */
fun View.toImage(): Bitmap {
    // Enabling the cache first lets buildDrawingCache fill it.
    this.isDrawingCacheEnabled = true
    this.buildDrawingCache()
    // The bitmap belongs to the view's drawing cache rather than being a fresh copy.
    return this.drawingCache
}
