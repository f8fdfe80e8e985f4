/*
 * Drives each operation of the GIF list, from the tap on a GIF to the screen it leads to. Edit
 * hands the frames to the editor, while cut, zoom and compress write a new GIF that is decoded and
 * measured. A GIF that cannot be decoded ends on the compress failure state. chooseGif opens the
 * list, waits until the chosen file is listed and taps it; started then waits for the next
 * activity and checks its class.
 */
package com.peltator.gif.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.peltator.gif.GifFiles.makeGif
import com.peltator.gif.GifFiles.noise
import com.peltator.gif.GifFiles.solid
import com.peltator.gif.GifFiles.waitFor
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.pofile.MyGifAdapter
import com.peltator.gif.ui.dialog.CutDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.droidsonroids.gif.GifDrawable
import java.io.File
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class ChooseGifActivityTest {

    /** opens the GIF list as the home tab's tools grid does, and taps [gif] in it */
    private fun chooseGif(operation: ChooseGifActivity.GifOperate, gif: String): ChooseGifActivity {
        val intent = Intent(GifApplication.context, ChooseGifActivity::class.java)
            .putExtra(ChooseGifActivity.operationTag, operation.ordinal)
        val screen = Robolectric.buildActivity(ChooseGifActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_my_gif)
        // waitFor keeps polling while the block gives null, so an index of -1, meaning the GIF is
        // not listed yet, is turned into null.
        val position = waitFor { (list.adapter as MyGifAdapter).data.indexOfFirst { it.gifPath == gif }.takeIf { it >= 0 } }
        // Under Robolectric the list has no children until it is measured and laid out, and
        // findViewHolderForAdapterPosition would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return screen
    }

    private fun started(screen: android.app.Activity, expected: Class<*>): Intent {
        val next = waitFor { shadowOf(screen).nextStartedActivity }
        assertEquals(expected.name, next.component!!.className)
        return next
    }

    /**
     * Forces alpha to 255 so that only red, green and blue are compared: 0x00FF0000 becomes
     * 0xFFFF0000, which is Color.RED.
     */
    private fun Int.opaque() = this or 0xFF000000.toInt()

    @Test
    fun editOpensTheEditorWithTheFramesOfTheGif() {
        val gif = makeGif(200, solid(160, 120, Color.RED), solid(160, 120, Color.GREEN), solid(160, 120, Color.BLUE))
        val next = started(chooseGif(ChooseGifActivity.GifOperate.Edit, gif), GifPreviewActivity::class.java)

        assertTrue(next.getBooleanExtra("extra_gif_reedit", false))
        // The GIF's frame delay of 200 ms arrives as the editor's speed.
        assertEquals(200, next.getIntExtra("extra_gif_speed", 0))
        val frames = next.getStringArrayListExtra("extra_imgs_path")!!.map { BitmapFactory.decodeFile(it) }
        assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE), frames.map { it.getPixel(80, 60).opaque() })
        assertEquals(160, frames[0].width)
    }

    @Test
    fun cutWritesAGifOfTheCutArea() {
        // left third red, the rest blue: a 1:1 cut of the 4:3 frames keeps the middle
        val frame = solid(160, 120, Color.BLUE).apply { Canvas(this).drawRect(0f, 0f, 53f, 120f, Paint().apply { color = Color.RED }) }
        val screen = chooseGif(ChooseGifActivity.GifOperate.Cut, makeGif(150, frame, frame))
        // Waiting for the CutDialog's view means the dialog has been created and its view built.
        val cut = waitFor { screen.supportFragmentManager.fragments.filterIsInstance<CutDialog>().firstOrNull()?.view }
        val ratios = cut.findViewById<RecyclerView>(R.id.rv_crop_ratio)
        waitFor { ratios.findViewHolderForAdapterPosition(1) }.itemView.performClick() // "1:1"
        cut.findViewById<View>(R.id.tv_cut_complete).performClick()

        val result = started(screen, GifResultActivity::class.java)
        val made = GifDrawable(result.getStringExtra("extra_gif_path")!!)
        val first = made.seekToFrameAndGet(0)
        assertEquals(2, made.numberOfFrames)
        // The 1 px tolerance lets width and height differ by the rounding of each side.
        assertEquals(first.height.toFloat(), first.width.toFloat(), 1f) // the 1:1 area (its sides rounded up)
        assertEquals(Color.RED, first.getPixel(2, first.height / 2).opaque())
        assertEquals(Color.BLUE, first.getPixel(first.width / 2, first.height / 2).opaque())
    }

    @Test
    fun zoomWritesAGifOfTheNewSize() {
        val gif = makeGif(100, solid(160, 120, Color.RED), solid(160, 120, Color.GREEN))
        val next = started(chooseGif(ChooseGifActivity.GifOperate.Zoom, gif), GifZoomActivity::class.java)
        val zoom = Robolectric.buildActivity(GifZoomActivity::class.java, next).setup().get()
        // drag the size bar to half the long side (160 -> 80) and let go
        val bar = zoom.findViewById<SeekBar>(R.id.seekbar_percent)
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        // The progress is the new long side in px: 80 of 160 halves it, and the short side
        // follows, 120 to 60.
        bar.progress = 80
        drag.onProgressChanged(bar, 80, true)
        drag.onStopTrackingTouch(bar)
        val dir = File(gif).parentFile!!
        // The names already in the GIF's folder are kept, so the one GIF written by save can be
        // picked out as the only new name.
        val before = dir.list()!!.toSet()
        zoom.findViewById<View>(R.id.text_save_next).performClick()

        // the screen says "saved" once the GIF is written
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "保存成功" } }
        val drawable = GifDrawable(dir.listFiles()!!.single { it.name !in before && it.name.endsWith(".gif") })
        assertEquals(2, drawable.numberOfFrames)
        assertEquals(80, drawable.intrinsicWidth)
        assertEquals(60, drawable.intrinsicHeight)
        assertEquals(Color.GREEN, drawable.seekToFrameAndGet(1).getPixel(10, 10).opaque())
    }

    @Test
    fun compressWritesAGifUnderTheChosenSize() {
        val gif = makeGif(100, noise(400, 300, 1), noise(400, 300, 2), noise(400, 300, 3))
        val size = File(gif).length()
        // The 200 KB target has to be below the source's size, or no compression happens at all.
        assertTrue("source $size bytes", size > 200 * 1024)
        val next = started(chooseGif(ChooseGifActivity.GifOperate.Compress, gif), GifCompressActivity::class.java)
        val compress = Robolectric.buildActivity(GifCompressActivity::class.java, next).setup().get()
        // the preset target (5 MB) is not below the GIF's size: nothing to do
        compress.findViewById<View>(R.id.tv_compress_and_save).performClick()
        assertEquals("GIF已小于目标大小，无需压缩", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(compress).nextStartedActivity)
        // Picks the 200 KB target, which the result intent then carries as 200.
        compress.findViewById<View>(R.id.rb_200k).performClick()
        compress.findViewById<View>(R.id.tv_compress_and_save).performClick()

        val result = started(compress, GifCompressResultActivity::class.java)
        assertEquals(200, result.getIntExtra("extra_gif_compress_size", 0))
        val screen = Robolectric.buildActivity(GifCompressResultActivity::class.java, result).setup().get()
        val made = File(waitFor { screen.compressReulstPath })
        assertTrue("${made.length()} bytes", made.length() in 1 until 200 * 1024)
        // without "keep the size" the sides shrink by sqrt(0.8 * target / size)
        val side = sqrt(0.8 * 200 * 1024 / size)
        val drawable = GifDrawable(made)
        assertEquals((400 * side).toInt(), drawable.intrinsicWidth)
        assertEquals((300 * side).toInt(), drawable.intrinsicHeight)
        // Compression keeps every frame.
        assertEquals(3, drawable.numberOfFrames)
    }

    @Test
    fun aGifThatCannotBeReadShowsTheCompressFailed() {
        // Only the header bytes are right, so decoding fails.
        val broken = File(GifApplication.context.cacheDir, "broken.gif").apply { writeText("GIF89a, cut short") }
        val intent = Intent(GifApplication.context, GifCompressResultActivity::class.java)
            .putExtra("extra_gif_path", broken.path).putExtra("extra_gif_compress_size", 200)
            .putStringArrayListExtra("extra_imgs_path", arrayListOf(broken.path))
        val screen = Robolectric.buildActivity(GifCompressResultActivity::class.java, intent).setup().get()
        val status = screen.findViewById<android.widget.TextView>(R.id.tv_compress_status)
        waitFor { status.text.toString().takeIf { it == "压缩失败" } }
        // No result path is set when decoding fails.
        assertNull(screen.compressReulstPath)
    }
}
