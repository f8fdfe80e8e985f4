/*
 * Rescales every frame by the square root of the file-size budget divided by the source GIF's
 * size, with an extra 0.8 weight. calculateEncoderSize then caps the result at the configured
 * pixel limit.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import android.graphics.Matrix
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.result.magic.GifMakeParams
import java.io.File
import java.io.IOException
import kotlin.math.sqrt
import pl.droidsonroids.gif.GifDecoder
import pl.droidsonroids.gif.InputSource

class GifSizeMakerModel(
    gifConfig: GifConfig,
    gifMakeParams: GifMakeParams
) : BaseGifMakerModel(gifConfig, gifMakeParams) {

    /**
     * The decoder is created on the first doOnPrepare call and reused for later frames.
     */
    private var gifDecoder: GifDecoder? = null

    @Throws(IOException::class)
    override fun doOnPrepare(bitmap: Bitmap): Bitmap {
        val fileSize = File(gifMakeParams.gifPath()).length()
        val maxSize = gifMakeParams.limitSize()
        val maxBytes = maxSize * 1024 * 1024
        // No file-size check is made first, so each call rescales. For example, an 8 MB file with
        // a 2 MB limit gives 0.25 × 0.8 = 0.2, and sqrt(0.2) is about 0.447.
        var sourceRatio = maxBytes / fileSize.toDouble()
        //权重因子
        val factor = 0.8
        sourceRatio *= factor
        if (null == gifDecoder) {
            gifDecoder = GifDecoder(InputSource.FileSource(File(gifMakeParams.gifPath())))
        }
        val sourceWidth = gifDecoder?.width ?: return bitmap
        val sourceHeight = gifDecoder?.height ?: return bitmap
        val resultWidth = (sourceWidth * sqrt(sourceRatio)).toInt()
        val resultHeight = (sourceHeight * sqrt(sourceRatio)).toInt()

        val matrix = Matrix()
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // The target size comes from the source GIF's dimensions, so the ratios are computed
        // against the frame bitmap actually passed in.
        val widthRatio = resultWidth / bitmapWidth.toFloat()
        val heightRatio = resultHeight / bitmapHeight.toFloat()
        matrix.postScale(widthRatio, heightRatio)
        val resultBitmap = Bitmap.createBitmap(
            bitmap,//原图
            0, 0,//起始坐标
            bitmapWidth,//源图的宽
            bitmapHeight,//源图的高
            matrix,//矩阵
            true//是否过滤
        )

        return resultBitmap
    }

    override fun calculateEncoderSize(bitmap: Bitmap): Pair<Int, Int> {
        val width = bitmap.width
        val height = bitmap.height
        val scale = height / width.toFloat()
        // This uses the same fitting as the ordinary maker. For example, with a limit of 480, a
        // 600x900 frame gives 480x720, which is clamped to 320x480.
        val maxEdge = gifConfig.limitPixelSize
        var resultWidth = Math.min(width, maxEdge)
        var resultHeight = (resultWidth * scale).toInt()
        if (resultHeight >= maxEdge) {
            resultHeight = maxEdge
            resultWidth = (resultHeight / scale).toInt()
        }
        return Pair(resultWidth, resultHeight)
    }

}
