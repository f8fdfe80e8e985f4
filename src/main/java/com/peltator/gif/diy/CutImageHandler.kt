/*
 * Bitmap helpers: scale a bitmap to a target size, render a view into an ARGB_8888 bitmap, and
 * save that snapshot through BitmapUtils as a timestamp-named JPG under GifConstants.DIR_DIY.
 */
package com.peltator.gif.diy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View

import com.common.component.utils.BitmapUtils
import com.peltator.gif.constants.GifConstants

object CutImageHandler {

    fun zoomImage(bgimage: Bitmap, newWidth: Double, newHeight: Double): Bitmap? {
        // 获取这个图片的宽和高
        val width = bgimage.width.toFloat()
        val height = bgimage.height.toFloat()
        // 创建操作图片用的matrix对象
        val matrix = Matrix()
        // Each factor is target over source, so 200x100 to 100x100 gives 0.5 by 1.0.
        matrix.postScale((newWidth.toFloat() / width), (newHeight.toFloat() / height))
        return Bitmap.createBitmap(bgimage, 0, 0, width.toInt(), height.toInt(), matrix, true)
    }

    fun captureView(view: View): Bitmap {
        // The view must already be laid out, since its current size sets the bitmap size.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    fun saveViewToDir(view: View): String? {
        val bitmap = captureView(view)
        return BitmapUtils.saveBitmap(bitmap, GifConstants.DIR_DIY, System.currentTimeMillis().toString() + ".jpg")
    }
}
