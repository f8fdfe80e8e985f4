/*
 * Sizes the encoder from the output width and height in GifMakeParams, ignoring the frame bitmap,
 * and leaves frames unchanged.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.result.magic.GifMakeParams

class GifPixelMakerModel(
    gifConfig: GifConfig,
    gifMakeParams: GifMakeParams
) : BaseGifMakerModel(gifConfig, gifMakeParams) {

    override fun calculateEncoderSize(bitmap: Bitmap): Pair<Int, Int> {
        val encoderWidth = gifMakeParams.gifWidth()
        val encoderHeight = gifMakeParams.gifHeight()
        return Pair(encoderWidth, encoderHeight)
    }

    override fun doOnPrepare(bitmap: Bitmap): Bitmap {
        return bitmap
    }

}
