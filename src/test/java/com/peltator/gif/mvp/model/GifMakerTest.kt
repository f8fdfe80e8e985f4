/*
 * Runs the makers on solid-colour frames and reads the output back. GifNormalMakerModel's GIF is
 * checked for frame count, size, delay, colour and watermark; the APNG and WebP makers' files are
 * checked by their chunks. make() starts a maker and idles the main looper until its listener
 * reports success or failure, or 60 seconds pass.
 */
package com.peltator.gif.mvp.model

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.result.magic.GifMakeParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.droidsonroids.gif.GifDrawable
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class GifMakerTest {

    private val context: Context get() = GifApplication.context

    @Before
    fun deviceWithOpenGlEs2() {
        // GPUImage (filters) asks the device for OpenGL ES 2, as every phone the app runs on has
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
    }

    private fun frames(vararg colors: Int): ArrayList<String> = colors.mapIndexedTo(ArrayList()) { i, color ->
        val bmp = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // The names depend only on the index, so each call overwrites the previous call's frames
        // in the cache directory.
        File(context.cacheDir, "frame_$i.png").apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
    }

    private fun make(model: BaseCommonMakerModel<*>): String {
        var made: String? = null
        var failed = false
        model.make(object : OnMakeListener {
            override fun onProgress(progress: Float) {}
            override fun onMakeSucceed(path: String) { made = path }
            override fun onMakeFail() { failed = true }
        })
        val end = System.currentTimeMillis() + 60_000
        while (made == null && !failed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A failure and a timeout both end here with the same message.
        return made ?: throw AssertionError("the maker did not finish")
    }

    private fun config(list: ArrayList<String>) = GifConfig(listPath = list, period = 200, canvasSize = Pair(160, 120))

    @Test
    fun photosMakeAGifOfTheirFramesAndDelaysWithTheWatermarkForANonVip() {
        val path = make(GifNormalMakerModel(config(frames(Color.RED, Color.GREEN, Color.BLUE)), GifMakeParams.Builder().build()))
        val gif = GifDrawable(path)
        assertEquals(3, gif.numberOfFrames)
        assertEquals(160, gif.intrinsicWidth)
        // The delay of frame 1 equals the config's period of 200 ms.
        assertEquals(200, gif.getFrameDuration(1))
        val second = gif.seekToFrameAndGet(1)
        // The alpha bits are forced on, so only the colour is compared with opaque green.
        assertEquals(Color.GREEN, second.getPixel(5, 5) or 0xFF000000.toInt())
        // no VIP and no credit: the watermark sits in the bottom-right corner
        val corner = (second.width * 3 / 4 until second.width).flatMap { x ->
            (second.height * 3 / 4 until second.height).map { y -> second.getPixel(x, y) } }
        // The bottom-right quarter of the 160×120 frame must hold some pixel unlike the plain
        // green at (5, 5).
        assertTrue(corner.any { it != second.getPixel(5, 5) })
    }

    @Test
    fun aRemovedWatermarkLeavesTheFramesAsTheyAre() {
        val params = GifMakeParams.Builder().removeWatermark(true).build()
        val gif = GifDrawable(make(GifNormalMakerModel(config(frames(Color.RED, Color.RED)), params)))
        val frame = gif.seekToFrameAndGet(0)
        // With the watermark removed, a pixel 3 px in from the bottom-right corner matches the
        // top-left one.
        assertEquals(frame.getPixel(5, 5), frame.getPixel(frame.width - 3, frame.height - 3))
    }

    @Test
    fun apngKeepsEveryFrame() {
        val path = make(Gif2ApngMakerModel(config(frames(Color.RED, Color.GREEN, Color.BLUE))))
        val bytes = File(path).readBytes()
        // ISO-8859-1 maps each byte to one char, so the index found is a byte offset into the
        // file.
        val acTL = String(bytes, Charsets.ISO_8859_1).indexOf("acTL")
        assertNotEquals(-1, acTL)
        // In APNG, the four bytes after the acTL type are the frame count, read here as a
        // big-endian int.
        val frameCount = RandomAccessFile(path, "r").use { it.seek(acTL + 4L); it.readInt() }
        assertEquals(3, frameCount)
    }

    @Test
    fun webpKeepsEveryFrame() {
        val path = make(Gif2WebpMakerModel(config(frames(Color.RED, Color.GREEN, Color.BLUE))))
        val text = String(File(path).readBytes(), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("RIFF") && text.substring(8, 12) == "WEBP")
        // A WebP file starts with RIFF, its size, then WEBP. An animated one has one ANMF chunk
        // per frame, so three frames give three matches.
        assertEquals(3, Regex("ANMF").findAll(text).count())
    }
}
