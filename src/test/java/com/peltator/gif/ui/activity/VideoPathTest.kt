/*
 * Follows videos, pictures and GIFs into the GIF editor under Robolectric. Clips are made by an
 * external ffmpeg process, the album or camera is opened from a screen's presenter or button, and
 * the picked media is handed back with receiveResult, packed as PictureSelector packs it. The
 * editor's frame count is then read from its info text once frame extraction, which runs off the
 * main thread, has produced one. From the home screen a 3 s clip opens GifPreviewActivity directly
 * and a 16 s one passes VideoEditActivity first; in FrameChooseActivity a 3 s clip is trimmed too.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.peltator.gif.R
import com.peltator.gif.retriever.VideoFormatWrapper
import com.peltator.gif.waitFor
import com.peltator.gif.widget.FrameRangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoPathTest {

    /** a real video made by ffmpeg: [seconds] long, 5 fps with a key frame each second and no B-frames (as phones record), 160x120 */
    private fun video(context: Context, seconds: Int): String {
        val file = File(context.cacheDir, "clip_$seconds.mp4")
        // -g 5 at 5 fps puts a key frame every second; the file name carries the length, so clips
        // of different lengths do not overwrite one another.
        val p = ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5",
            "-t", "$seconds", "-g", "5", "-bf", "0", "-pix_fmt", "yuv420p", file.path).redirectErrorStream(true).start()
        // Drains the merged output so ffmpeg cannot block on a full pipe before waitFor.
        p.inputStream.readBytes()
        assertEquals(0, p.waitFor())
        return file.path
    }

    private fun media(path: String, seconds: Int) =
        LocalMedia().apply { this.path = path; mimeType = "video/mp4"; duration = seconds * 1000L }

    /** idles the main looper until [done] holds (ffmpeg runs on io threads) */

    /** the home screen, with GL ES 2 declared for the editor's GPUImage filters as every phone has */
    private fun home(): BottomTabActivity {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        val am = main.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        return main
    }

    /** opens the album from the screen's presenter (request 188) and hands [picked] back as its result */
    private fun pickInAlbum(activity: Activity, openAlbum: () -> Unit, vararg picked: LocalMedia) {
        Thread.sleep(800) // PictureSelector ignores a second open within 800 ms as a double click
        openAlbum()
        // Holds the album's intent together with the request code it was started with.
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(188, album.requestCode)
        // Cleared so later reads of started activities only see what the result leads to.
        shadowOf(activity).clearNextStartedActivities()
        // Calls the activity's result handling with RESULT_OK and the picked media packed by
        // PictureSelector.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(*picked)))
    }

    private fun frameInfo(editor: GifPreviewActivity) = editor.findViewById<TextView>(R.id.tv_picture_info).text.toString()

    private fun waitForFrames(editor: GifPreviewActivity) =
        waitFor("the frames", 90) { frameInfo(editor).isNotEmpty() && !frameInfo(editor).startsWith("0帧") }

    @Test
    fun aShortVideoPickedInTheAlbumOpensTheEditorWithItsFrames() {
        val main = home()
        pickInAlbum(main, { main.mainPresenter.openAlbum(PictureMimeType.ofVideo()) }, media(video(main, 3), 3))

        val next = shadowOf(main).nextStartedActivity
        assertEquals(GifPreviewActivity::class.java.name, next.component!!.className)
        val editor = Robolectric.buildActivity(GifPreviewActivity::class.java, next).setup().get()
        waitForFrames(editor)
        // 10 fps (the default) over the 3 s video less 50 ms
        assertTrue(frameInfo(editor), frameInfo(editor).startsWith("29帧") || frameInfo(editor).startsWith("30帧"))
    }

    @Test
    fun aLongVideoIsTrimmedFirstAndTheCutGoesOnWithItsFrames() {
        val main = home()
        pickInAlbum(main, { main.mainPresenter.openAlbum(PictureMimeType.ofVideo()) }, media(video(main, 16), 16))

        val trimIntent = shadowOf(main).nextStartedActivity
        assertEquals(VideoEditActivity::class.java.name, trimIntent.component!!.className)
        val trim = Robolectric.buildActivity(VideoEditActivity::class.java, trimIntent).setup().get()
        // drag the range's thumbs to 5.5 s and 11.5 s of the 16 s
        val bar = trim.findViewById<android.view.ViewGroup>(R.id.layout_seekBar).getChildAt(0) as FrameRangeSeekBar
        // 12 dp in pixels, taken as the inset of the thumbs' track at each end of the bar.
        val edge = 12 * trim.resources.displayMetrics.density
        // Maps a time linearly onto the track: with a 500 px bar and density 1, x(8000) = 12 + 476
        // * 0.5 = 250.
        fun x(ms: Long) = edge + (bar.width - 2 * edge) * ms / 16000f
        fun drag(from: Float, to: Float) {
            val t = SystemClock.uptimeMillis()
            // Down, move and up share one timestamp and the bar's vertical middle.
            for ((action, at) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to))
                bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, bar.height / 2f, 0))
        }
        // A bar not laid out wider than this would squeeze every drag position together.
        assertTrue("bar width ${bar.width}", bar.width > 100)
        // The left thumb goes from 0 to 5.5 s and, below, the right one from 16 s to 11.5 s: a 6 s
        // range.
        drag(x(0), x(5500))
        drag(x(16000), x(11500))
        trim.findViewById<android.view.View>(R.id.text_next).performClick()

        var next: Intent? = null
        // The trim runs off the main thread, so the started intent is polled.
        waitFor("the cut video", 90) { next = shadowOf(trim).nextStartedActivity; next != null }
        assertEquals(GifPreviewActivity::class.java.name, next!!.component!!.className)
        val cut = next!!.getStringExtra("extra_video_path")!!
        val format = VideoFormatWrapper().run { assertTrue(setDataSource(cut)); andCheckVideoFormat }
        // The 6000 ms range, with 200 ms allowed either way.
        assertTrue("cut: ${format.videoDuration} ms", format.videoDuration in 5800..6200)

        val editor = Robolectric.buildActivity(GifPreviewActivity::class.java, next).setup().get()
        waitForFrames(editor)
        // 6000 ms less 50 is 5950 ms; at 10 fps that gives 59 or 60 frames.
        assertTrue(frameInfo(editor), frameInfo(editor).startsWith("59帧") || frameInfo(editor).startsWith("60帧"))
    }

    @Test
    fun framesAreAddedFromAPictureAGifAndAVideo() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val picture = File(app.cacheDir, "add.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }.path
        // opened by the editor with its frames
        val choose = Robolectric.buildActivity(FrameChooseActivity::class.java,
            Intent(app, FrameChooseActivity::class.java).putStringArrayListExtra("extra_imgs_path", arrayListOf(picture, picture)))
            .setup().get()
        fun text(id: Int) = choose.findViewById<TextView>(id).text.toString()
        val addFrame = { choose.findViewById<android.view.View>(R.id.iv_add_frame).performClick(); Unit }

        // a picture, shown for the 5 frames chosen in the fps pop
        pickInAlbum(choose, addFrame, LocalMedia().apply { path = picture; mimeType = "image/png" })
        shadowOf(Looper.getMainLooper()).idle()
        val fps = choose.supportFragmentManager.fragments.filterIsInstance<com.peltator.gif.ui.dialog.FpsPictureDialog>().single()
        fps.requireDialog().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_fps)
            .findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("图片 7", text(R.id.tv_picture_count))

        // a GIF (made by ffmpeg: 2 s at 5 fps), its frames taken apart
        val gif = File(choose.cacheDir, "add.gif").path
        // testsrc at 5 fps for 2 s makes a GIF of 10 frames.
        val p = ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=80x60:rate=5", "-t", "2", gif)
            .redirectErrorStream(true).start()
        p.inputStream.readBytes()
        assertEquals(0, p.waitFor())
        pickInAlbum(choose, addFrame, LocalMedia().apply { path = gif; mimeType = "image/gif" })
        waitFor("the GIF's frames", 90) { text(R.id.tv_gif_count) == "GIF 1" }
        val frames = { choose.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_frame_list).adapter!!.itemCount }
        // The 7 frames before plus the GIF's 10.
        assertEquals(17, frames())

        // a video goes through the trim screen and comes back cut
        pickInAlbum(choose, addFrame, media(video(choose, 3), 3))
        // Here the 3 s clip opens the trim screen for a result from this screen.
        val trimIntent = shadowOf(choose).nextStartedActivityForResult
        assertEquals(VideoEditActivity::class.java.name, trimIntent.intent.component!!.className)
        val trim = Robolectric.buildActivity(VideoEditActivity::class.java, trimIntent.intent).setup().get()
        trim.findViewById<android.view.View>(R.id.text_next).performClick()
        // The trim screen finishes once its cut is done and its result is set.
        waitFor("the cut video", 90) { trim.isFinishing }
        // The trim screen's result code and intent are handed back to the choose screen by hand.
        shadowOf(choose).receiveResult(trimIntent.intent, shadowOf(trim).resultCode, shadowOf(trim).resultIntent)
        waitFor("the video's frames", 90) { text(R.id.tv_video_count) == "视频 1" }
        // and 10 fps over the 3 s cut less 50 ms
        assertTrue("${frames()}", frames() in 46..47)
    }

    @Test
    fun aRecordedVideoComesBackToTheEditorLikeAPickedOne() {
        val main = home()
        main.mainPresenter.recordVideo()
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals(com.luck.picture.lib.CameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals(909, camera.requestCode)
        val clip = video(main, 2)
        // The camera's result carries the 2 s clip, packed as for an album pick.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media(clip, 2))))

        val next = shadowOf(main).nextStartedActivity
        assertEquals(GifPreviewActivity::class.java.name, next.component!!.className)
        // The clip's path is passed on unchanged, as for a picked video.
        assertEquals(clip, next.getStringExtra("extra_video_path"))
    }
}
