/*
 * Writes frames out as an animated PNG. It bounds the output size by gifConfig.limitPixelSize and
 * opens a timestamped file under GifConstants.DIR_APNG. It encodes each frame with
 * gifConfig.period and then finishes the file. The output stream is opened in configEncoder and
 * kept in a field, so releaseEncoder can close it after the encoder writes its end.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap

import com.peltator.gif.bean.GifConfig
import com.peltator.gif.constants.GifConstants

import java.io.File
import java.io.FileOutputStream

import kotlin.math.min

import talvorix.apng.encoder.ApngEncoder

class Gif2ApngMakerModel(gifConfig: GifConfig) : BaseCommonMakerModel<ApngEncoder>(gifConfig, true) {

    private var output: FileOutputStream? = null

    /**
     * Caps the width at the limit while keeping the aspect ratio, then caps the height if it still
     * reaches the limit. For example, 500x1000 with limit 480 first gives 480x960, so it returns
     * 240x480.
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
        val path = "${GifConstants.DIR_APNG}${System.currentTimeMillis()}.png"
        if (!File(GifConstants.DIR_APNG).exists()) {
            File(GifConstants.DIR_APNG).mkdirs()
        }
        return path
    }

    override fun configEncoder(encoderWidth: Int, encoderHeight: Int, savePath: String): ApngEncoder? {
        try {
            val output = FileOutputStream(savePath)
            // The encoder is told the number of paths in gifConfig.listPath, not the number of
            // frames that later decode.
            val encoder = ApngEncoder(output, encoderWidth, encoderHeight, gifConfig.listPath.size)
            this.output = output
            return encoder
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun feedEncoder(encoder: ApngEncoder, bitmap: Bitmap, index: Int) {
        encoder.writeFrame(bitmap, gifConfig.period)
        // The bitmap is recycled here, so the one passed in must not be used after this call.
        bitmap.recycle()
    }

    override fun releaseEncoder(encoder: ApngEncoder) {
        encoder.writeEnd()
        output?.close()
        output = null
    }

    override fun doOnPrepare(bitmap: Bitmap): Bitmap? {
        return bitmap
    }
}
