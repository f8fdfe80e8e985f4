/*
 * Builds bitmaps sized to a target canvas and works out canvas and crop-view sizes for previews.
 * fitCanvas paints a background image or color, places the source image either fitted inside the
 * canvas or cropped to cover it, applies the user's gesture scale and offset, and can mask the
 * result to a shape. fitBitmap stretches the source onto a plain canvas. getPreviewCanvasSize
 * reads only image bounds to pick an aspect ratio, then fits that ratio to the available height
 * and the screen width, and calCropViewWH fits a template ratio into a view. Each drawing method
 * creates and returns a new ARGB_8888 bitmap.
 */
package com.peltator.gif.utils

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.View

import com.common.component.utils.FileUtils
import com.common.component.utils.MyBitmapFactory
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.GestureConfig
import com.xiaopo.flying.shape.CircleImageView
import com.xiaopo.flying.shape.SvgImageView
import com.xiaopo.flying.shape.TextImageView
import com.xiaopo.flying.shape.TriangleImageView

import java.io.File
import java.math.BigDecimal
import kotlin.math.roundToInt

object CanvasBmpUtils {

    /**
     * @param origin 原图
     * @param canvasColor 画布背景色
     * @param canvasSize 画布大小
     */
    fun fitCanvas(
        origin: Bitmap,
        canvasColor: Int,
        canvasBgFile: String,
        canvasSize: Pair<Int, Int>,
        gestureConfig: GestureConfig,
        isFitCenter: Boolean = true,
        canvasType: CanvasType? = null,
    ): Bitmap {
        // The background image is used only when a path is given and decodes; it is stretched to
        // the full canvas, and in every other case the canvas is filled with canvasColor.
        val canvasWidth = canvasSize.first
        val canvasHeight = canvasSize.second
        val canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(canvasBitmap)
        if (canvasBgFile.isNotEmpty()) {
            val bgBmp = MyBitmapFactory.decodeFile(canvasBgFile)
            if (bgBmp != null) {
                canvas.drawBitmap(
                    bgBmp, null, RectF(0f, 0f, canvasWidth.toFloat(), canvasHeight.toFloat()),
                    null
                )
            } else {
                canvas.drawColor(canvasColor)
            }
        } else {
            canvas.drawColor(canvasColor)
        }

        val canvasW = canvasWidth.toFloat()
        val canvasH = canvasHeight.toFloat()
        val canvasRatio = canvasW / canvasH
        val originW = origin.width.toFloat()
        val originH = origin.height.toFloat()
        val originRatio = originW / originH
        val matrix = Matrix()
        var newBmp = origin
        // Fit-center scales the image so it fits entirely inside the canvas and centers it on the
        // other axis. Example: a 1000x1000 canvas (ratio 1) and a 2000x1000 image (ratio 2) take
        // the else branch, so scale is 0.5, the image becomes 1000x500 and offsetY is 250.
        if (isFitCenter) {
            if (canvasRatio >= originRatio) {
                val scale = canvasH / originH
                matrix.setScale(scale, scale)
                val offsetX = (canvasW - originW * scale) / 2
                matrix.postTranslate(offsetX, 0f)
            } else {
                val scale = canvasW / originW
                matrix.setScale(scale, scale)
                val offsetY = (canvasH - originH * scale) / 2
                matrix.postTranslate(0f, offsetY)
            }
        } else {
            // Crop mode scales the image to cover the whole canvas, centers it and crops it into a
            // new canvas-sized bitmap. That bitmap is then drawn with the outer matrix, which
            // holds only the gesture transform because the matrix declared below is a separate
            // local.
            newBmp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
            val newCanvas = Canvas(newBmp)
            val matrix = Matrix()
            // Example: a 1000x1000 canvas and a 500x1000 image give scale 2, so the image becomes
            // 1000x2000 and is shifted up by 500 to keep its middle.
            if (canvasRatio >= originRatio) {
                val scale = canvasW / originW
                matrix.setScale(scale, scale)
                val verticalOffset = (originH * scale - canvasH) / 2
                matrix.postTranslate(0f, -verticalOffset)
            } else {
                val scale = canvasH / originH
                matrix.setScale(scale, scale)
                val horizontalOffset = (originW * scale - canvasW) / 2
                matrix.postTranslate(-horizontalOffset, 0f)
            }
            newCanvas.drawBitmap(origin, matrix, null)
        }
        // The gesture is applied after placement: it scales about the canvas center, then moves by
        // dx and dy in canvas pixels.
        matrix.postScale(
            gestureConfig.scale, gestureConfig.scale, canvasW / 2, canvasH / 2
        )
        matrix.postTranslate(gestureConfig.dx, gestureConfig.dy)
        canvas.drawBitmap(newBmp, matrix, null)
        var shape: Bitmap? = null
        // Each listed type yields a canvas-sized mask; any other type, including null, leaves
        // shape null, and the composed canvas is returned unmasked.
        when (canvasType) {
            CanvasType.CIRCLE -> shape =
                CircleImageView.getBitmap(canvasWidth, canvasHeight)
            CanvasType.TRIANGLE -> shape =
                TriangleImageView.getBitmap(canvasWidth, canvasHeight)
            CanvasType.HEART -> shape =
                SvgImageView.getBitmap(
                    GifApplication.context, canvasWidth, canvasHeight,
                    R.raw.shape_heart
                )
            CanvasType.TEXT -> shape = TextImageView.getBitmap(
                canvasWidth, canvasHeight, canvasType.getCanvasText()
            )
            else -> {}
        }

        if (shape != null) {
            val shapePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            // DST_IN keeps the canvas pixels only where the mask has alpha, scaling them by that
            // alpha; everything outside the shape becomes transparent.
            shapePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawBitmap(shape, 0f, 0F, shapePaint)
            val realCanvasBitmap =
                Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
            // Transparent areas outside the shape therefore show canvasColor, even when a
            // background image was drawn.
            realCanvasBitmap.eraseColor(canvasColor)
            val realCanvas = Canvas(realCanvasBitmap)
            realCanvas.drawBitmap(canvasBitmap, 0f, 0f, null)
            return realCanvasBitmap
        }
        return canvasBitmap
    }

    /**
     * Scales each axis separately, so the image fills the canvas exactly without keeping its
     * aspect ratio; this makes offsetX and offsetY zero, and both branches then behave the same.
     * The gesture offset is applied before the gesture scale, and the scale pivot, half of the
     * scaled image size, equals the canvas center.
     */
    fun fitBitmap(
        origin: Bitmap, canvasColor: Int,  canvasSize: Pair<Int, Int>, gestureConfig: GestureConfig
    ): Bitmap {
        val canvasWidth = canvasSize.first
        val canvasHeight = canvasSize.second

        val canvasW = canvasWidth.toFloat()
        val canvasH = canvasHeight.toFloat()
        val canvasRatio = canvasW / canvasH
        val originW = origin.width.toFloat()
        val originH = origin.height.toFloat()
        val originRatio = originW / originH

        val canvasBitmap =
            Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(canvasBitmap)
        // A zero color is skipped because a new bitmap starts out fully transparent.
        if (canvasColor != 0) {
            canvas.drawColor(canvasColor)
        }
        if (canvasRatio >= originRatio) {
            val scaleY = canvasH / originH
            val scaleX = canvasW / originW
            val matrix = Matrix()
            matrix.setScale(scaleX, scaleY)
            val offsetX = (canvasW - originW * scaleX) / 2
            matrix.postTranslate(offsetX, 0f)

            matrix.postTranslate(gestureConfig.dx, gestureConfig.dy)
            matrix.postScale(
                gestureConfig.scale, gestureConfig.scale,
                (originW * scaleX) / 2, (originH * scaleY) / 2
            )

            canvas.drawBitmap(origin, matrix, null)
        } else {
            val scaleX = canvasW / originW
            val scaleY = canvasH / originH
            val matrix = Matrix()
            matrix.setScale(scaleX, scaleY)
            val offsetY = (canvasH - originH * scaleY) / 2
            matrix.postTranslate(0f, offsetY)

            matrix.postTranslate(gestureConfig.dx, gestureConfig.dy)
            matrix.postScale(
                gestureConfig.scale,
                gestureConfig.scale, (originW * scaleX) / 2, (originH * scaleY) / 2
            )

            canvas.drawBitmap(origin, matrix, null)
        }
        return canvasBitmap
    }

    /**
     * Decodes only the bounds of each image. The ratio used is the width/height of the last image
     * with non-zero bounds, rounded to three decimals. The starting width and height taken from
     * the first image are always overwritten below.
     */
    fun getPreviewCanvasSize(
        lstImages: List<String>,
        originW: Int,
        originH: Int,
        maxAvailableHeight: Int,
    ): Pair<Int, Int> {
        val resolver: ContentResolver = GifApplication.context.contentResolver
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        var canvasWidth = 0
        var canvasHeight = 0
        var ratio = 0f
        var w = 0
        var h = 0
        var limitWidth = 0
        // The options object is shared across iterations and never reset. When opening a path
        // throws, outWidth and outHeight still hold the previous image's values.
        for (path in lstImages) {
            try {
                var pfd: ParcelFileDescriptor? = null
                pfd = if (FileUtils.isContentUriPath(path)) {
                    resolver.openFileDescriptor(Uri.parse(path), "r")
                } else {
                    resolver.openFileDescriptor(Uri.fromFile(File(path)), "r")
                }
                // Only reads the image bounds into options
                BitmapFactory.decodeFileDescriptor(pfd?.fileDescriptor, null, options)
                pfd?.close()
            } catch (e: Exception) {
            }
            w = options.outWidth
            h = options.outHeight

            if (w != 0 && h != 0) {
                if (canvasWidth == 0) {
                    canvasWidth = w
                }
                if (canvasHeight == 0) {
                    canvasHeight = h
                }
                val newRatio: Float = (BigDecimal(w.toDouble() / h)
                    .setScale(3, BigDecimal.ROUND_HALF_UP)).toFloat()
                if (ratio != newRatio) {
                    ratio = newRatio
                }
            }
        }
        // Landscape or square: the width is the smaller of the available height and
        // CanvasType.screenWidth, and the height follows from the ratio. Example: ratio 1.5,
        // maxAvailableHeight 1000 and a screen width of 1080 give 1000x667.
        if (ratio >= 1) {
            limitWidth = maxAvailableHeight.coerceAtMost(CanvasType.screenWidth)
            canvasHeight = (limitWidth / ratio).roundToInt()
            canvasWidth = limitWidth
        } else {
            // Portrait: the height is 1 dp less than the available height and the width follows
            // from the ratio, capped at the screen width with the height recomputed. If no image
            // had readable bounds, the ratio stays 0 and the returned width is 0.
            canvasHeight = maxAvailableHeight - UiUtils.dp2px(GifApplication.context, 1)
            canvasWidth = (canvasHeight * ratio).roundToInt()
            limitWidth = UiUtils.getScreenWidth(GifApplication.context)
            if (canvasWidth > limitWidth) {
                canvasWidth = UiUtils.getScreenWidth(GifApplication.context)
                canvasHeight = (canvasWidth / ratio).roundToInt()
            }
        }
        return Pair(canvasWidth, canvasHeight)
    }

    /**
     * If the template is relatively wider than the view, it takes the full screen width; otherwise
     * it takes the view's height. The other side is truncated. Example: a 1920x1080 template in a
     * 1080x1500 view on a 1080-wide screen gives 1080x607.
     */
    fun calCropViewWH(
        templateWidth: Int, templateHeight: Int, cropView: View
    ): Pair<Int, Int> {
        var cropWidth: Int
        var cropHeight: Int
        val templateRatio = 1.0 * templateWidth / templateHeight
        val availableRatio = 1.0 * cropView.width / cropView.height
        if (templateRatio > availableRatio) {
            cropWidth = UiUtils.getScreenWidth(cropView.context)
            cropHeight = (cropWidth / templateRatio).toInt()
        } else {
            cropHeight = cropView.height
            cropWidth = (cropHeight * templateRatio).toInt()
        }
        return Pair(cropWidth, cropHeight)
    }

}
