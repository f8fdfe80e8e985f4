/*
 * Compresses a GIF of two colour ramps to a roomy size target and to a tight one, with keepSize
 * on. It checks that both keep 200×150 and two frames, while the tight one comes out clearly
 * smaller.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import android.graphics.Color
import com.peltator.gif.GifFiles.framePngs
import com.peltator.gif.GifFiles.makeGif
import com.peltator.gif.GifFiles.waitFor
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.interfaces.OnMakeGifListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.droidsonroids.gif.GifDrawable
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GifCompressModelTest {

    private fun compress(frames: ArrayList<String>, gif: String, limitKb: Float, keepSize: Boolean): File {
        var made: String? = null
        // makeGif gets the frame paths through GifConfig, and the GIF path with its limit in KB.
        // The result path arrives on the listener, and waitFor idles the main looper until it
        // does. A failure ends the test.
        GifCompressModel().makeGif(null, limitKb, gif, GifConfig(listPath = frames, period = 100, canvasSize = Pair(100, 100)),
            object : OnMakeGifListener {
                override fun onProgress(progrees: Float) {}
                override fun onMakeGifSucceed(path: String) { made = path }
                override fun onMakeGifFail() = throw AssertionError("compress failed")
            }, remake = true, keepSize = keepSize)
        return File(waitFor { made })
    }

    @Test
    fun keepingTheSizeLowersTheQualityToTheTargetAndKeepsEveryPixel() {
        // smooth colour ramps: at full quality they are dithered over 256 colours, at low quality posterized into flat bands
        val bitmaps = Array(2) { shift ->
            Bitmap.createBitmap(IntArray(200 * 150) { i -> val x = i % 200; val y = i / 200
                // Red runs 0 to 255 across the 200 columns and green down the 150 rows. Blue is
                // shifted by 40 for the second frame, so the two frames differ.
                Color.rgb(x * 255 / 199, y * 255 / 149, (x + y + shift * 40) % 256) }, 200, 150, Bitmap.Config.ARGB_8888)
        }
        val frames = framePngs(*bitmaps)
        val gif = makeGif(100, *bitmaps)

        // a target the frames fit in at full quality, and one far below it (the quality falls to its floor, 50)
        val roomy = compress(frames, gif, 10 * 1024f, keepSize = true)
        val tight = compress(frames, gif, 5f, keepSize = true)
        for (made in listOf(roomy, tight)) {
            val drawable = GifDrawable(made)
            assertEquals(200, drawable.intrinsicWidth)
            assertEquals(150, drawable.intrinsicHeight)
            assertEquals(2, drawable.numberOfFrames)
        }
        // The tight file must be under three quarters of the roomy one, not merely smaller.
        assertTrue("${tight.length()} < ${roomy.length()}", tight.length() < roomy.length() * 3 / 4)
    }
}
