/*
 * Shrinks frames so the encoded GIF fits a file-size budget capped at 5 MB, while keeping both
 * edges within LimitPixel.Pixel_960. doOnPrepare rescales frames only when the source file is over
 * the budget. calculateEncoderSize then fits the frame into the same pixel limit.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import android.graphics.Matrix
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.LimitPixel
import com.peltator.gif.result.magic.GifMakeParams
import java.io.File
import kotlin.math.sqrt
import pl.droidsonroids.gif.GifDecoder
import pl.droidsonroids.gif.InputSource

class GifSizeAndPixelMakerModel(
    gifConfig: GifConfig,
    gifMakeParams: GifMakeParams
) : BaseGifMakerModel(gifConfig, gifMakeParams) {

    /**
     * The source GIF is opened once, on first use, and only to read its width and height.
     */
    private val gifDecoder by lazy {
        GifDecoder(InputSource.FileSource(File(gifMakeParams.gifPath())))
    }

    override fun doOnPrepare(bitmap: Bitmap): Bitmap {
        val fileSize = File(gifMakeParams.gifPath()).length()
        val maxSize = Math.min(gifMakeParams.limitSize(), 5f)
        val maxBytes = maxSize * 1024 * 1024
        val limitWidth = LimitPixel.Pixel_960.limitSize()
        val limitHeight = LimitPixel.Pixel_960.limitSize()
        var resultBitmap = bitmap
        if (fileSize > maxBytes) {
            //权重因子，逐步减小直到宽高不超过像素上限
            var factor = 0.8
            val sourceWidth = gifDecoder.width
            val sourceHeight = gifDecoder.height
            var resultWidth: Int
            var resultHeight: Int
            do {
                // File size is taken to grow with area, so each edge is scaled by the square root.
                // For example, a 10 MB file with a 5 MB budget gives sqrt(0.5 × 0.8), about 0.632,
                // so 2000x1500 becomes 1264x948. This repeats with a factor smaller by 0.01 while
                // either edge is over the limit.
                resultWidth = (sourceWidth * sqrt(maxBytes / fileSize.toDouble() * factor)).toInt()
                resultHeight = (sourceHeight * sqrt(maxBytes / fileSize.toDouble() * factor)).toInt()
                factor -= 0.01
            } while (resultWidth > limitWidth || resultHeight > limitHeight)

            val matrix = Matrix()
            val bitmapWidth = bitmap.width
            val bitmapHeight = bitmap.height
            // The target comes from the source GIF's size but is applied to the frame bitmap, so
            // each axis gets its own ratio.
            val widthRatio = resultWidth / bitmapWidth.toFloat()
            val heightRatio = resultHeight / bitmapHeight.toFloat()
            matrix.postScale(widthRatio, heightRatio)
            resultBitmap = Bitmap.createBitmap(
                bitmap,//原图
                0, 0,//起始坐标
                bitmapWidth,//源图的宽
                bitmapHeight,//源图的高
                matrix,//矩阵
                true//是否过滤
            )
        }

        return resultBitmap
    }

    override fun calculateEncoderSize(bitmap: Bitmap): Pair<Int, Int> {
        val limitWidth = LimitPixel.Pixel_960.limitSize()
        val limitHeight = LimitPixel.Pixel_960.limitSize()
        val width = bitmap.width
        val height = bitmap.height
        // The frame is fitted so that the width, and then the height, stay within the limit,
        // keeping the height-to-width ratio. If the height is clamped, the width is recomputed
        // from it.
        val scale = height / width.toFloat()
        val maxEdge = limitWidth
        var resultWidth = Math.min(width, maxEdge)
        var resultHeight = (resultWidth * scale).toInt()
        if (resultHeight >= limitHeight) {
            resultHeight = limitHeight
            resultWidth = (resultHeight / scale).toInt()
        }
        return Pair(resultWidth, resultHeight)
    }

}
