/*
 * Exercises the template path under Robolectric. One test goes from the event's template list
 * through preview, edit, album and cut back to edit, then saves a GIF whose frames are checked
 * pixel by pixel. The other tests cover how album picks are spread over a material's frames, how a
 * picked video is cut into frames, and how a material that cannot be downloaded keeps the preview
 * open with a toast. Screens are chained by taking each started intent with nextStarted and
 * building the next activity from it, and list items are clicked through clickItem after a forced
 * layout.
 */
package com.peltator.gif.ui.activity

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltator.gif.R
import com.peltator.gif.bean.AlbumItem
import com.peltator.gif.bean.BaseInfoBean
import com.peltator.gif.bean.StickerInfoBean
import com.peltator.gif.bean.TemplateTransportBean
import com.peltator.gif.mvp.presenter.DownloadResult
import com.peltator.gif.waitFor
import com.peltator.gif.widget.AlbumPopupWindow
import com.xiaopo.flying.sticker.StickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import pl.droidsonroids.gif.GifDrawable
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TemplatePathTest {


    /**
     * Polls because screens start after background work; each poll consumes an intent, so the
     * first one started must be of cls or the assert fails.
     */
    private fun nextStarted(from: Activity, cls: Class<*>): Intent {
        var next: Intent? = null
        waitFor(cls.simpleName) { next = shadowOf(from).nextStartedActivity; next != null }
        assertEquals(cls.name, next!!.component!!.className)
        return next!!
    }

    /**
     * The RecyclerView is measured and laid out at 480x800 so its holders are bound; an item
     * outside that area has no holder and !! throws.
     */
    private fun RecyclerView.clickItem(position: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Writes a 120x120 PNG of one colour into the cache and returns its path; a repeated name
     * overwrites the file.
     */
    private fun picture(context: Context, name: String, color: Int) = File(context.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    @Test
    fun theChildrensDayTemplateFilledWithTwoPicturesMakesItsGif() {
        val event = Robolectric.buildActivity(EasterEggEventActivity::class.java).setup().get()
        shadowOf(event.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val am = event.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // reqGlEsVersion 0x20000 declares OpenGL ES 2.0 for the device.
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })

        // the list of the activity's category shows the one template the backend holds there
        val list = event.findViewById<RecyclerView>(R.id.rv_template)
        waitFor("the template list") { (list.adapter?.itemCount ?: 0) > 0 }
        // Exactly one template in the category; a second one would fail here.
        assertEquals(1, list.adapter!!.itemCount)
        list.clickItem(0)

        val preview = Robolectric.buildActivity(TemplatePreviewActivity::class.java,
            nextStarted(event, TemplatePreviewActivity::class.java)).setup().get()
        assertEquals("Two of us", preview.findViewById<TextView>(R.id.tv_title).text.toString())
        preview.findViewById<View>(R.id.tv_make).performClick()

        // the material zip (4 frames) and both stickers (a picture, a zip of 2 frames) are downloaded and unzipped
        val editIntent = nextStarted(preview, TemplateEditActivity::class.java)
        val resources = editIntent.getParcelableArrayListExtra<DownloadResult>("template_resource")!!
        // The key puts the material first and the stickers after it by index: material 0 sorts as
        // 0, sticker 0 as 10, sticker 1 as 11. The counts are the files in each unzipped dir: 4
        // frames, 1 picture, 2 frames.
        assertEquals(listOf(4, 1, 2), resources.sortedBy { (if (it.isSticker) 1 else 0) * 10 + it.index }
            .map { File(it.imageDir!!).listFiles()!!.size })

        // The controller is kept so the cut screen's result can later be delivered to this same
        // screen with newIntent.
        val editController = Robolectric.buildActivity(TemplateEditActivity::class.java, editIntent).setup()
        val edit = editController.get()
        val stickers = edit.findViewById<StickerView>(R.id.sticker_view)
        // Stickers are added after the screen's own loading, so their count is polled.
        waitFor("the template's stickers") { stickers.stickers.size == 2 }

        // the material is filled with two pictures of the album: each one takes two of its four frames
        edit.findViewById<RecyclerView>(R.id.rv_material).clickItem(0)
        val albumController = Robolectric.buildActivity(TemplateAlbumActivity::class.java,
            nextStarted(edit, TemplateAlbumActivity::class.java)).setup()
        val album = albumController.get()
        // The album's list is replaced with two generated pictures, green then blue, so the result
        // does not depend on the device's media.
        album.albumAdapter.setList(listOf(Color.GREEN, Color.BLUE).mapIndexed { i, color ->
            AlbumItem(false, picture(album, "album_$i.png", color), itemType = 0) })
        album.findViewById<RecyclerView>(R.id.album_rv).apply { clickItem(0); clickItem(1) }
        album.findViewById<View>(R.id.img_complete).performClick()

        val cut = Robolectric.buildActivity(TemplateCutActivity::class.java,
            nextStarted(album, TemplateCutActivity::class.java)).setup().get()
        // Lets the cut screen finish loading before it is completed.
        shadowOf(Looper.getMainLooper()).idle()
        cut.findViewById<View>(R.id.iv_complete).performClick()
        val back = nextStarted(cut, TemplateEditActivity::class.java)
        // Two pictures over four frames give four paths.
        assertEquals(4, back.getStringArrayListExtra("transportList")!!.size)
        // Hands the result to the already built edit screen instead of building a new one.
        editController.newIntent(back)

        edit.findViewById<View>(R.id.tv_save).performClick()
        val gifPath = nextStarted(edit, SetCipherActivity::class.java).getStringExtra("gif_path")!!
        val gif = GifDrawable(gifPath)
        assertEquals(4, gif.numberOfFrames)
        assertEquals(200, gif.getFrameDuration(0))
        val frames = (0 until 4).map { gif.seekToFrameAndGet(it) }
        val w = frames[0].width
        val h = frames[0].height
        // Samples at fractions of the frame: on 120 px, (0.75, 0.25) is pixel 90,30. The OR forces
        // full alpha so colours compare whatever the pixel's transparency.
        fun Bitmap.at(fx: Double, fy: Double) = getPixel((width * fx).toInt(), (height * fy).toInt()) or 0xFF000000.toInt()
        // frames 0-1 are the first picture, 2-3 the second
        assertEquals(listOf("green", "green", "blue", "blue"), frames.map { it.at(0.5, 0.5) }.map {
            // A pixel that is neither green nor blue yields its int value, which then shows in the
            // failure message.
            if (Color.green(it) > 200 && Color.red(it) < 60) "green" else if (Color.blue(it) > 200 && Color.red(it) < 60) "blue" else "$it" })
        // the heart (40 px at 90,30 of the 120 px canvas) stays in every frame
        assertTrue(frames.all { Color.red(it.at(0.75, 0.25)) > 200 && Color.green(it.at(0.75, 0.25)) < 60 })
        // the star (48 px wide once enlarged, at 30,90) shows from the middle of the frames on
        assertEquals(listOf(false, false, true, true), frames.map { Color.red(it.at(0.25, 0.75)) > 200 })
        assertTrue("canvas ${w}x$h", w == h)
    }

    @Test
    fun picturesPickedForAMaterialAreSpreadOverItsFramesInTheOrderPicked() {
        // The material takes 4 pictures (photoNum); the album is opened directly with this intent,
        // not from the edit screen.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), TemplateAlbumActivity::class.java)
            .putExtra("photoNum", 4).putExtra("listNum", 0)
            .putExtra("materialInfo", TemplateTransportBean(4, 0, 120, 120, 0.2))
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val album = Robolectric.buildActivity(TemplateAlbumActivity::class.java, intent).setup().get()
        // Five grey pictures, one more than the material takes.
        val items = (0 until 5).map { AlbumItem(false, picture(album, "pick_$it.png", Color.GRAY), itemType = 0) }
        album.albumAdapter.setList(items)
        val grid = album.findViewById<RecyclerView>(R.id.album_rv)
        val complete = album.findViewById<View>(R.id.img_complete)

        complete.performClick() // nothing picked yet: the cut screen does not open
        assertEquals(null, shadowOf(album).nextStartedActivity)
        (0 until 5).forEach { grid.clickItem(it) } // the fifth is one more than the material's frames: refused
        assertEquals(listOf(true, true, true, true, false), items.map { it.isSelect })
        grid.clickItem(1) // unpicking the second renumbers the ones picked after it
        // num is the pick order: picks 1 to 4 land on items 0 to 3, then unpicking item 1 clears
        // it to 0 and moves items 2 and 3 from 3 and 4 down to 2 and 3.
        assertEquals(listOf(1, 0, 2, 3, 0), items.map { it.num })

        complete.performClick()
        val cut = nextStarted(album, TemplateCutActivity::class.java)
        // Three pictures over four frames, taken in pick order, with the last one also filling the
        // fourth frame.
        assertEquals(listOf(0, 2, 3, 3).map { items[it].mediaPath }, cut.getStringArrayListExtra("transportList"))
    }

    @Test
    fun aVideoPickedForAMaterialIsCutIntoItsFrames() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // a 2 s video of 20 frames made here; the phone's media framework reads its frame count from the file
        val video = File(app.cacheDir, "material.mp4")
        // testsrc at 10 fps for 2 s gives 20 frames of 120x120.
        val ffmpeg = ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=120x120:rate=10",
            "-t", "2", "-pix_fmt", "yuv420p", video.path).redirectErrorStream(true).start()
        // Reading the merged output lets ffmpeg finish instead of blocking on a full pipe before
        // waitFor.
        ffmpeg.inputStream.readBytes()
        assertEquals(0, ffmpeg.waitFor())
        // Every file-descriptor data source is mapped to the video's path, so the shadow retriever
        // finds the metadata registered under that path.
        DataSource.setFileDescriptorTransform { _, _ -> video.path }
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "20")

        val intent = Intent(app, TemplateAlbumActivity::class.java).putExtra("photoNum", 4).putExtra("listNum", 0)
            .putExtra("materialInfo", TemplateTransportBean(4, 0, 120, 120, 0.2))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val album = Robolectric.buildActivity(TemplateAlbumActivity::class.java, intent).setup().get()
        // Opens the folder popup, whose adapter is then reached through Robolectric's latest popup
        // window.
        album.findViewById<View>(R.id.tv_album_name).performClick()
        val folders = (shadowOf(app).latestPopupWindow as AlbumPopupWindow).albumAdapter
        val grid = album.findViewById<RecyclerView>(R.id.album_rv)
        folders.getOnItemClickListener()!!.onItemClick(folders, grid, 1) // the videos
        // itemType 1 marks a video; its duration, 2000 ms, matches the file.
        album.albumAdapter.setList(listOf(AlbumItem(false, video.path, duration = 2000, itemType = 1)))
        // A video goes to the crop screen first, not straight to the cut screen.
        grid.clickItem(0)

        val crop = Robolectric.buildActivity(TemplateVideoCropActivity::class.java,
            nextStarted(album, TemplateVideoCropActivity::class.java)).setup().get()
        crop.findViewById<View>(R.id.text_next).performClick()
        val frames = nextStarted(crop, TemplateCutActivity::class.java).getStringArrayListExtra("transportList")!!
        // Four frames, as many as the material takes, each one a written file.
        assertEquals(4, frames.size)
        assertTrue(frames.all { File(it).isFile })
    }

    @Test
    fun aTemplateWhoseMaterialIsMissingStaysOnItsPreviewWithAToast() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // A material link that cannot be downloaded, and an empty sticker list below.
        val base = BaseInfoBean("http://downloads.example/templates/1/cover.png", 120, 120,
            arrayListOf("http://downloads.example/templates/1/missing.zip"), "", 0.2, 0)
        val intent = Intent(app, TemplatePreviewActivity::class.java).putExtra("title", "Gone")
            .putExtra("base_info", base).putParcelableArrayListExtra("sticker_info", ArrayList<StickerInfoBean>())
        val preview = Robolectric.buildActivity(TemplatePreviewActivity::class.java, intent).setup().get()
        preview.findViewById<View>(R.id.tv_make).performClick()
        // The download fails off the main thread, so the toast is polled.
        waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("下载素材失败", ShadowToast.getTextOfLatestToast())
        // No screen was started, so the preview stays open.
        assertEquals(null, shadowOf(preview).nextStartedActivity)
    }
}
