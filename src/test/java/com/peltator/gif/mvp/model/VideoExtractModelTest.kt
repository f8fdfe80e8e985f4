/*
 * Checks VideoExtractModel.extractFrame against real MP4 clips that ffmpeg writes into the app's
 * cache dir, so the tests need an ffmpeg binary on the PATH. video makes each clip and extract
 * turns the listener callback into a return value by polling. A 2 s clip must give frame files 160
 * px wide, and a 0.5 s clip must be refused with an empty list.
 */
package com.peltator.gif.mvp.model

import android.graphics.BitmapFactory
import android.os.Looper
import com.peltator.gif.app.GifApplication
import com.peltator.gif.interfaces.ExtractPreviewImgListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoExtractModelTest {

    /** a real video made here by ffmpeg: [seconds] long, 25 fps, 160x120 */
    private fun video(seconds: String): String {
        val file = File(GifApplication.context.cacheDir, "clip_$seconds.mp4")
        // The lavfi testsrc input draws a synthetic pattern at 160x120 and 25 fps, and -t trims it
        // to the given seconds. -y overwrites a clip left from an earlier run, and -nostdin stops
        // ffmpeg from reading the test's stdin.
        val p = ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25",
            "-t", seconds, "-pix_fmt", "yuv420p", file.path).redirectErrorStream(true).start()
        // stderr is merged into stdout and drained here, so ffmpeg cannot block on a full pipe
        // before waitFor. A nonzero exit code fails the test at once.
        p.inputStream.readBytes()
        assertEquals(0, p.waitFor())
        return file.path
    }

    private fun extract(path: String): Pair<Boolean, List<String>> {
        var result: Pair<Boolean, List<String>>? = null
        VideoExtractModel().extractFrame(false, path, object : ExtractPreviewImgListener {
            override fun onExtractProgress(progress: Int) {}
            override fun onExtractResult(success: Boolean, path: ArrayList<String>, fps: Int) {
                result = success to path
            }
        })
        // Polls for up to 60 s. Idling the main looper on each pass runs anything posted to it,
        // and the loop stops at the first callback.
        val end = System.currentTimeMillis() + 60_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // No callback within the time limit fails the test with an error instead of returning
        // null.
        return result ?: throw AssertionError("no result")
    }

    @Test
    fun aVideoGivesItsFramesAtTheChosenFps() {
        val (success, frames) = extract(video("2"))
        assertTrue(success)
        // 10 fps (the default setting) over the video's 2 s less 50 ms
        assertTrue("frames: ${frames.size}", frames.size in 19..20)
        val first = BitmapFactory.decodeFile(frames[0])
        assertEquals(160, first.width)
    }

    @Test
    fun aVideoUnderASecondIsRefused() {
        val (success, frames) = extract(video("0.5"))
        assertFalse(success)
        assertTrue(frames.isEmpty())
    }
}
