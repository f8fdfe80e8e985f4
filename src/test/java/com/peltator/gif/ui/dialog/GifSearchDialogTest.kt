/*
 * Drives the GIF search from the home screen under Robolectric: BottomTabActivity is built, the
 * home fragment's search layout opens GifSearchDialog, and a query is typed and submitted. The
 * adapter's results are then checked against the backend's search files. Picking the first result
 * must start GifPreviewActivity with one decoded frame file per frame of the source GIF, and the
 * editor built from that intent must not finish on start. Views are read only after idleMainLooper
 * has run the work that earlier clicks posted to the main thread.
 */
package com.peltator.gif.ui.dialog

import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.peltator.gif.R
import com.peltator.gif.ui.activity.BottomTabActivity
import com.peltator.gif.ui.activity.GifPreviewActivity
import com.peltator.gif.ui.adapter.GifSearchAdapter
import com.peltator.gif.ui.fragment.NewHomeFragment
import com.peltator.gif.waitFor
import com.peltator.gif.withOpenGlEs2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.droidsonroids.gif.GifDrawable

@RunWith(RobolectricTestRunner::class)
class GifSearchDialogTest {

    @Test
    fun aSearchedWordListsItsGifsAndAPickedOneOpensInTheEditor() {
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before they are looked up.
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        withOpenGlEs2(main)
        val home = main.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().single()
        home.requireView().findViewById<View>(R.id.search_layout).performClick()
        // The dialog is shown through a fragment transaction that commits only when the main
        // looper runs; without idling, the lookup below would find no GifSearchDialog and single()
        // would fail.
        ShadowLooper.idleMainLooper()
        val search = main.supportFragmentManager.fragments.filterIsInstance<GifSearchDialog>().single().requireView()
        // The query is in upper case while the expected files are lower case, so the assertion
        // below holds only if the search ignores case.
        search.findViewById<EditText>(R.id.et_search).setText("CAT")
        search.findViewById<View>(R.id.tv_search).performClick()

        val list = search.findViewById<RecyclerView>(R.id.rv_gif)
        val adapter = list.adapter as GifSearchAdapter
        waitFor("the results") { adapter.data.isNotEmpty() }
        // Filled data alone does not mean rows are laid out: idling runs the pending main-thread
        // work, so findViewHolderForAdapterPosition(0) below can return a bound row.
        ShadowLooper.idleMainLooper()
        // the two cat GIFs of the backend's searchable ones, once each
        assertEquals(listOf("cat_dance.gif", "cat_sleep.gif"), adapter.data.map { it.gifUrl.substringAfterLast('/') })
        // The size comes from the result item's own fields: 96 by 96, matching the 96-pixel width
        // the first decoded frame must have.
        assertEquals(96 to 96, adapter.data[0].gifWidth to adapter.data[0].gifHeight)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The started intent is only peeked, so the wait does not use it up; nextStartedActivity
        // on the next line takes it off the queue.
        waitFor("the editor") { shadowOf(main).peekNextStartedActivity() != null }
        val next = shadowOf(main).nextStartedActivity
        assertEquals(GifPreviewActivity::class.java.name, next.component!!.className)
        // There is one path per frame: the count must equal the frame count GifDrawable reads from
        // the same GIF in the backend's data.
        val frames = next.getStringArrayListExtra("extra_imgs_path")!!
        assertEquals(GifDrawable("stubs/backend/data/files/search/cat_dance.gif").numberOfFrames, frames.size)
        assertEquals(96, BitmapFactory.decodeFile(frames[0]).width)
        // The editor is built from the captured intent with its extras; isFinishing stays false
        // only if it did not call finish() while starting.
        val editor = Robolectric.buildActivity(GifPreviewActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        assertFalse(editor.isFinishing)
    }
}
