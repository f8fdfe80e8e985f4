/*
 * Writes bitmaps into a GIF file through the Gifski encoder for subclasses of
 * BaseCommonMakerModel. The superclass receives the result of gifMakeParams.removeWatermark(),
 * while the gifMakeParams field keeps the constructor's value for quality and loop settings.
 * createSavePath gives the path that configEncoder passes to the new Gifski, feedEncoder adds
 * frames to that encoder, and releaseEncoder finishes it.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import android.util.Log
import com.quarivik.gifski.Gifski
import com.quarivik.gifski.GifskiSettings
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.result.magic.GifMakeParams
import java.io.File
import java.nio.ByteBuffer

abstract class BaseGifMakerModel(
    gifConfig: GifConfig,
    gifMakeParams: GifMakeParams
) : BaseCommonMakerModel<Gifski>(gifConfig, gifMakeParams.removeWatermark()) {

    override var gifConfig: GifConfig = gifConfig
    var gifMakeParams: GifMakeParams = gifMakeParams

    override fun createSavePath(encoderWidth: Int, encoderHeight: Int): String {
        // The name is the time in milliseconds plus the size, for example "<millis>_480x270.gif"
        // for 480 by 270.
        val savePath = (GifConstants.DIR_GIF + System.currentTimeMillis()
                + "_" + encoderWidth.toString() + "x" + encoderHeight.toString() + ".gif")

        val dir = File(GifConstants.DIR_GIF)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return savePath
    }

    override fun configEncoder(encoderWidth: Int, encoderHeight: Int, savePath: String): Gifski? {
        try {
            val settings = GifskiSettings()
            settings.apply {
                width = encoderWidth
                height = encoderHeight
                quality = gifMakeParams.quality().quality().toByte()
                Log.e("result",gifMakeParams.loop().loopCount().toString())
                repeat = gifMakeParams.loop().loopCount().toChar()
            }
            val gifski = Gifski(settings)
            gifski.setSavePath(savePath)
            return gifski
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun feedEncoder(encoder: Gifski, bitmap: Bitmap, index: Int) {
        // Copy the bitmap's raw pixels (8 bits per channel) into a byte array for the encoder
        val buffer = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(buffer)
        val bytes: ByteArray = buffer.array()

        // The timestamp is in seconds, so a period of 100 ms at index 3 gives 0.3.
        encoder.addFrameRGBA(
            index.toLong(), bitmap.width.toLong(), bitmap.height.toLong(),
            bytes, (gifConfig.period * index).toDouble() / 1000
        )
        // The bitmap is recycled after its pixels are copied, so callers cannot draw or reuse it
        // afterwards.
        bitmap.recycle()
    }

    override fun releaseEncoder(encoder: Gifski) {
        encoder.Finish()
    }
}
