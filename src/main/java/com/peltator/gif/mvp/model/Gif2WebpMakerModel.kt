/*
 * Writes frames out as an animated WebP file. The size is bounded by gifConfig.limitPixelSize, and
 * the file gets a timestamped name under GifConstants.DIR_WEBP. A WebpBitmapEncoder, set with zero
 * loops and gifConfig.period as its duration, receives each frame until close. A failure while
 * creating it is printed and reported as a null encoder.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap

import com.peltator.gif.bean.GifConfig
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.webp.graphics.WebpBitmapEncoder

import java.io.File

import kotlin.math.min

class Gif2WebpMakerModel(gifConfig: GifConfig) : BaseCommonMakerModel<WebpBitmapEncoder>(gifConfig, true) {

    /**
     * A wide 1000x500 bitmap with limit 480 has ratio 0.5, which gives 480x240. Since 240 is under
     * the limit, that pair is returned unchanged.
     */
    override fun calculateEncoderSize(bitmap: Bitmap): IntPair {
        val heightWidthRate = bitmap.height.toFloat() / bitmap.width.toFloat()
        val limitPixelSize = gifConfig.limitPixelSize
        val width = min(bitmap.width, limitPixelSize)
        val height = (width * heightWidthRate).toInt()
        return if (height >= limitPixelSize) {
            Pair((limitPixelSize / heightWidthRate).toInt(), limitPixelSize)
        } else {
            Pair(width, height)
        }
    }

    override fun createSavePath(encoderWidth: Int, encoderHeight: Int): String {
        val path = "${GifConstants.DIR_WEBP}${System.currentTimeMillis()}.webp"
        if (!File(GifConstants.DIR_WEBP).exists()) {
            File(GifConstants.DIR_WEBP).mkdirs()
        }
        return path
    }

    override fun configEncoder(encoderWidth: Int, encoderHeight: Int, savePath: String): WebpBitmapEncoder? {
        try {
            return WebpBitmapEncoder(File(savePath)).apply {
                setLoops(0)
                setDuration(gifConfig.period)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun feedEncoder(encoder: WebpBitmapEncoder, bitmap: Bitmap, index: Int) {
        encoder.writeFrame(bitmap, 80)
        // The bitmap is freed right after it is written, so callers must not reuse it.
        bitmap.recycle()
    }

    override fun releaseEncoder(encoder: WebpBitmapEncoder) {
        encoder.close()
    }

    override fun doOnPrepare(bitmap: Bitmap): Bitmap? {
        return bitmap
    }
}
