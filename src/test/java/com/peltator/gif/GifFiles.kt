package com.peltator.gif

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.os.Looper
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.mvp.model.GifNormalMakerModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.result.magic.GifMakeParams
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.random.Random

/** Test frames and GIFs made by the app's own maker (into the folder of "GIFs I made"), and waiting on the app. */
object GifFiles {

    fun framePngs(vararg frames: Bitmap): ArrayList<String> = frames.mapIndexedTo(ArrayList()) { i, bmp ->
        File(GifApplication.context.cacheDir, "src_${System.nanoTime()}_$i.png")
            .apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
    }

    fun solid(width: Int, height: Int, color: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    fun noise(width: Int, height: Int, seed: Int): Bitmap = Random(seed).let { r ->
        Bitmap.createBitmap(IntArray(width * height) { 0xFF000000.toInt() or r.nextInt(0x1000000) }, width, height, Bitmap.Config.ARGB_8888)
    }

    /** a GIF of [frames] (no watermark), [period] ms a frame, as GifNormalMakerModel writes it */
    fun makeGif(period: Int, vararg frames: Bitmap): String {
        // the makers' GPUImage asks the device for OpenGL ES 2, as every phone the app runs on has (kept for the test)
        val am = GifApplication.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        val config = GifConfig(listPath = framePngs(*frames), period = period, canvasSize = Pair(frames[0].width, frames[0].height))
        var made: String? = null
        GifNormalMakerModel(config, GifMakeParams.Builder().removeWatermark(true).build()).make(object : OnMakeListener {
            override fun onProgress(progress: Float) {}
            override fun onMakeSucceed(path: String) { made = path }
            override fun onMakeFail() = throw AssertionError("the maker failed")
        })
        return waitFor { made }
    }

    /** runs the main looper until [value] gives non-null (background work of RxJava / threads goes on meanwhile) */
    fun <T> waitFor(seconds: Int = 90, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting")
    }
}
