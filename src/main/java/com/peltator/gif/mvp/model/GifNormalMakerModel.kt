/*
 * Chooses the encoder size for ordinary GIF making and passes frames through unchanged. The size
 * comes from the frame's aspect ratio, capped by the configured pixel limit. When the original
 * size is to be kept, the first source image and the canvas type supply the starting width.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import com.common.component.utils.MyBitmapFactory
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.result.magic.GifMakeParams

class GifNormalMakerModel(
    gifConfig: GifConfig,
    gifMakeParams: GifMakeParams
) : BaseGifMakerModel(gifConfig, gifMakeParams) {

    override fun calculateEncoderSize(bitmap: Bitmap): Pair<Int, Int> {
        var width = bitmap.width
        var height = bitmap.height
        // The height-to-width ratio comes from the frame bitmap, even when the width is later
        // replaced by the original image's width.
        val scale = height / width.toFloat()
        if (gifConfig.isKeepOriginalSize) {
            val path = gifConfig.listPath[0]
            val original = MyBitmapFactory.decodeOriginalFile(path)
            if (null != original) {
                val sizePair = getOriginalCanvasSize(original, gifConfig.canvasType)
                width = sizePair.first
                height = sizePair.second
            }
        }
        // Fitting example with a limit of 480: 1000x500 gives 480x240, and 500x1000 gives 480x960,
        // which is clamped to 240x480.
        val maxEdge = gifConfig.limitPixelSize
        width = Math.min(width, maxEdge)
        height = (width * scale).toInt()
        if (height >= maxEdge) {
            height = maxEdge
            width = (height / scale).toInt()
        }
        return Pair(width, height)
    }

    override fun doOnPrepare(bitmap: Bitmap): Bitmap {
        return bitmap
    }

    /**
     * Grows one edge of the original so the result matches the canvas aspect ratio. For example,
     * 800x600 on a square canvas keeps the width and gives 800x800, while 600x800 keeps the height
     * and gives 800x800.
     */
    private fun getOriginalCanvasSize(
        original: Bitmap,
        canvasType: CanvasType
    ): Pair<Int, Int> {
        val originalWidth = original.width
        val originalHeight = original.height
        if (canvasType == CanvasType.RATIO_ORIGINAL) {
            return Pair(originalWidth, originalHeight)
        }
        val canvasWidth = canvasType.canvasWidth()
        val canvasHeight = canvasType.canvasHeight()
        val canvasScale: Float = (canvasHeight / canvasWidth.toFloat())
        val originScale: Float = (originalHeight / originalWidth.toFloat())
        return if (originScale <= canvasScale) { //保持原图宽度
            Pair(originalWidth, (originalWidth * canvasScale).toInt())
        } else { //保持原图高度
            Pair((originalHeight / canvasScale).toInt(), originalHeight)
        }
    }

}
