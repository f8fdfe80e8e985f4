/*
 * Works out the on-screen preview size for a set of images and a canvas type. Fixed canvas types
 * return their own size. For RATIO_ORIGINAL, only each image's bounds are read, and a single
 * shared aspect ratio fits the preview to the screen width or the available height. Mixed ratios
 * fall back to 1:1. The result is also written into the canvas object's ratio_original fields.
 */
package com.peltator.gif.mvp.model

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.common.component.utils.FileUtils
import com.common.component.utils.UiUtils
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CanvasType
import java.io.File
import java.math.BigDecimal

class GifPreviewModel {

    fun getPreviewCanvasSize(
        lstImages: List<String>,
        canvas: CanvasType,
        maxAvailableHeight: Int
    ): Pair<Int, Int> {
        var previewWidth = canvas.canvasWidth()
        var previewHeight = canvas.canvasHeight()
        if (canvas == CanvasType.RATIO_ORIGINAL) {
            //保持原图尺寸时，获取图片分辨率
            var gifWidth = 0
            var gifHeight = 0
            var prevRatio = 0.0f
            var ratioCount = 0
            val contentResolver = GifApplication.context.contentResolver
            val options = BitmapFactory.Options()
            // Only the bounds are decoded, so outWidth and outHeight are filled in without
            // allocating pixels.
            options.inJustDecodeBounds = true
            for (path in lstImages) {
                try {
                    if (FileUtils.isContentUriPath(path)) {
                        val uri = Uri.parse(path)
                        val pfd: ParcelFileDescriptor? = contentResolver.openFileDescriptor(uri, "r")
                        BitmapFactory.decodeFileDescriptor(pfd?.fileDescriptor, null, options)
                        pfd?.close()
                    } else {
                        val pfd: ParcelFileDescriptor? = contentResolver.openFileDescriptor(
                            Uri.fromFile(File(path)),
                            "r"
                        )
                        BitmapFactory.decodeFileDescriptor(pfd?.fileDescriptor, null, options)
                        pfd?.close()
                    }
                } catch (e: Exception) {
                }
                val width: Int = options.outWidth
                val height: Int = options.outHeight
                if (width != 0 && height != 0) {
                    if (gifWidth == 0) {
                        gifWidth = width
                    }
                    if (gifHeight == 0) {
                        gifHeight = height
                    }
                    val ratio = BigDecimal(width.toDouble() / height.toDouble())
                        .setScale(3, BigDecimal.ROUND_HALF_UP).toFloat()
                    if (prevRatio != ratio) {
                        // The counter goes up whenever the ratio differs from the previous image,
                        // so any change at all makes ratioCount greater than 1.
                        ratioCount++
                        prevRatio = ratio
                    }
                }
            }
            if (ratioCount > 1) {//像素尺寸不一致，设置按 1:1 显示
                previewWidth = CanvasType.RATIO_1_1.canvasWidth()
                previewHeight = CanvasType.RATIO_1_1.canvasHeight()
            } else if (prevRatio >= 1.0f) {//width >= height 的情况下，按宽度显示，保证高度不变形
                previewWidth = Math.min(CanvasType.screenWidth, maxAvailableHeight)
                // For example, a ratio of 2.0 on a 1080-pixel width gives a preview of 1080x540.
                previewHeight = Math.round(previewWidth / prevRatio)
            } else {//width < height 的情况下，按高度显示，保证高度不变形
                previewHeight = maxAvailableHeight - UiUtils.dp2px(GifApplication.context, 1)
                previewWidth = Math.round(previewHeight * prevRatio)
                // A tall preview that would be wider than the screen is scaled back to the screen
                // width, keeping the same ratio.
                if (previewWidth > UiUtils.getScreenWidth(GifApplication.context)) {
                    previewWidth = UiUtils.getScreenWidth(GifApplication.context)
                    previewHeight = Math.round(previewWidth / prevRatio)
                }
            }
            // These fields change the shared canvas object, so later readers of it see this
            // preview size.
            canvas.ratio_original_width = previewWidth
            canvas.ratio_original_height = previewHeight
        }
        return Pair(previewWidth, previewHeight)
    }

}
