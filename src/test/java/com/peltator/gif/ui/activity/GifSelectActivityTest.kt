/*
 * Walks the puzzle flow from the home tab. The home fragment's ll_pluzz button starts
 * GifSelectActivity, which at once asks the picture picker for images. The test answers with a red
 * and a blue square and waits for the preview bitmap. It then taps save and takes the GIF path
 * from the result screen's intent, to check that the two pictures stand side by side.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.peltator.gif.GifFiles
import com.peltator.gif.R
import com.peltator.gif.ui.fragment.NewHomeFragment
import com.peltator.gif.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.droidsonroids.gif.GifDrawable
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GifSelectActivityTest {

    @Test
    fun twoPicturesSideBySideAreMadeIntoOneGifForTheResultScreen() {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        main.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().single()
            .requireView().findViewById<View>(R.id.ll_pluzz).performClick()
        // Built from the intent the home tab started, so the activity gets the same extras.
        val puzzle = Robolectric.buildActivity(GifSelectActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        // the album opens at once; a red and a blue square are picked
        val album = shadowOf(puzzle).nextStartedActivityForResult
        val picked = GifFiles.framePngs(GifFiles.solid(100, 100, Color.RED), GifFiles.solid(100, 100, Color.BLUE))
            .map { LocalMedia().apply { path = it; mimeType = "image/png" } }
        // putIntentResult packs the picks in the form the picker returns them.
        shadowOf(puzzle).receiveResult(album.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(ArrayList(picked)))
        val preview = puzzle.findViewById<ImageView>(R.id.iv_puzzle_preview)
        waitFor("the preview", 20) { (preview.drawable as? BitmapDrawable)?.bitmap != null }

        puzzle.findViewById<View>(R.id.tv_puzzle_save).performClick()
        var path: String? = null
        waitFor("the result screen", 20) {
            // Reading the next started activity consumes it, so the path is taken the one time the
            // intent appears; until then the lambda keeps polling.
            shadowOf(puzzle).nextStartedActivityForResult?.intent?.let {
                assertEquals(GifResultActivity::class.java.name, it.component!!.className)
                path = it.getStringExtra("extra_gif_path")
            }
            path != null
        }

        // side by side: twice as wide as high, red on the left and blue on the right
        val gif = GifDrawable(File(path!!))
        // For two 100x100 squares the width must exceed 1.5 times the height, which stacked
        // pictures would fail.
        assertTrue(gif.intrinsicWidth > gif.intrinsicHeight * 3 / 2)
        val frame = gif.seekToFrameAndGet(0)
        // The quarter and three-quarter points sit in the middle of each half.
        val left = frame.getPixel(frame.width / 4, frame.height / 2)
        val right = frame.getPixel(frame.width * 3 / 4, frame.height / 2)
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60)
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60)
    }
}
