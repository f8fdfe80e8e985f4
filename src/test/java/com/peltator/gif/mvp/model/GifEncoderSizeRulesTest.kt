/*
 * Checks each maker's calculateEncoderSize and doOnPrepare against small bitmaps and against GIFs
 * written by Gifski into the cache, so the expected sizes can be worked out by hand.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.result.magic.GifMakeParams
import com.quarivik.gifski.Gifski
import com.quarivik.gifski.GifskiSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.math.sqrt

/** The rules that pick the encoder's frame size: pixel limit, size limit (MB), WeChat's 5 MB and 960 px, chosen pixels. */
@RunWith(RobolectricTestRunner::class)
class GifEncoderSizeRulesTest {

    private fun bmp(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    private fun config(limit: Int = 960) = GifConfig(listPath = arrayListOf(), period = 100, canvasSize = Pair(1, 1), limitPixelSize = limit)
    /**
     * Bytes in a megabyte, used to turn a file length into the MB that limitSize takes.
     */
    private val MB = 1024f * 1024f

    private fun gif(w: Int, h: Int): File = File(GifApplication.context.cacheDir, "src_${w}x$h.gif").also { f ->
        Gifski(GifskiSettings(w, h, 100, '\u0000')).apply {
            setSavePath(f.path)
            // One frame of w×h×4 zero bytes gives a source GIF of the wanted dimensions.
            addFrameRGBA(0, w, h, ByteArray(w * h * 4), 0.0)
            Finish()
        }
    }

    @Test
    fun theLongerSideIsCappedAtThePixelLimitKeepingTheRatio() {
        val normal = GifNormalMakerModel(config(320), GifMakeParams.Builder().build())
        assertEquals(Pair(320, 240), normal.calculateEncoderSize(bmp(640, 480)))
        // For a 300×600 frame under a 320 limit, the longer side becomes 320 and the shorter
        // 300×320/600 = 160.
        assertEquals(Pair(160, 320), normal.calculateEncoderSize(bmp(300, 600)))
        assertEquals(Pair(200, 100), normal.calculateEncoderSize(bmp(200, 100)))
        val wechat = GifSizeAndPixelMakerModel(config(), GifMakeParams.Builder().build())
        assertEquals(Pair(960, 480), wechat.calculateEncoderSize(bmp(2000, 1000)))
        assertEquals(Pair(480, 960), wechat.calculateEncoderSize(bmp(1000, 2000)))
        val pixel = GifPixelMakerModel(config(), GifMakeParams.Builder().gifWidth(50).gifHeight(40).build())
        // The chosen 50×40 is used as given, although the 160×120 frame is 4:3 and 50×40 is not.
        assertEquals(Pair(50, 40), pixel.calculateEncoderSize(bmp(160, 120)))
    }

    @Test
    fun theSizeRuleScalesBothSidesByTheRootOfLimitOverFileSize() {
        val src = gif(200, 100)
        val params = GifMakeParams.Builder().gifPath(src.path).limitSize(src.length() / 2f / MB).build()
        val frame = GifSizeMakerModel(config(), params).doOnPrepare(bmp(200, 100))
        val side = sqrt(0.5 * 0.8)
        // Half the file size as the limit gives a factor of sqrt(0.5 × 0.8) ≈ 0.632, so 200
        // becomes 126 and 100 becomes 63. One pixel of slack below each allows for rounding.
        assertTrue(frame.width in (200 * side).toInt() - 1..(200 * side).toInt())
        assertTrue(frame.height in (100 * side).toInt() - 1..(100 * side).toInt())
    }

    @Test
    fun weChatKeepsASmallGifAndShrinksABigOneUnder960Pixels() {
        val src = gif(2000, 1000)
        val frame = bmp(2000, 1000)
        val small = GifSizeAndPixelMakerModel(config(), GifMakeParams.Builder().gifPath(src.path).limitSize(20f).build())
        // Under a 20 MB limit, the frame passes through as the very same instance.
        assertSame(frame, small.doOnPrepare(frame))

        val over = GifMakeParams.Builder().gifPath(src.path).limitSize(src.length() * 0.9f / MB).build()
        val shrunk = GifSizeAndPixelMakerModel(config(), over).doOnPrepare(frame)
        // With the limit at 90% of the file, the factor used above would give about 1697 px (2000
        // × sqrt(0.9 × 0.8)). The range 930..960 shows the 960 px cap decides instead, and the
        // height stays half the width within one pixel.
        assertTrue("${shrunk.width}", shrunk.width in 930..960)
        assertEquals(shrunk.width / 2, shrunk.height, 1f)
    }

    private fun assertEquals(expected: Int, actual: Int, delta: Float) = assertEquals(expected.toFloat(), actual.toFloat(), delta)
}
