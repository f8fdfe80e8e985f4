/*
 * Signs in a user made unique for this test instance, opens the second bottom tab's feed, and
 * checks its three titles. It then likes and unlikes row 0, checking each change on the row's
 * counters and in what DynamicEffectModel fetches back for the same user. The before snapshot is
 * taken ahead of any click, because every later expectation is an offset from its counts. Edit on
 * the row must start GifPreviewActivity with the frames of wave.gif.
 */
package com.peltator.gif.ui.fragment

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.component.utils.PreferencesUtil
import com.flyco.tablayout.CommonTabLayout
import com.peltator.gif.R
import com.peltator.gif.bean.DynamicEffectBean
import com.peltator.gif.mvp.model.DynamicEffectModel
import com.peltator.gif.mvp.presenter.DynamicEffectCallback
import com.peltator.gif.ui.activity.BottomTabActivity
import com.peltator.gif.ui.activity.GifPreviewActivity
import com.peltator.gif.ui.adapter.DynamicEffectAdapter
import com.peltator.gif.waitFor
import com.peltator.gif.withOpenGlEs2
import com.peltator.user.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.droidsonroids.gif.GifDrawable

@RunWith(RobolectricTestRunner::class)
class DynamicEffectFragmentTest {

    /**
     * The same id serves the sign-in and every served() fetch, so the counts and like flags read
     * back belong to the user who clicked.
     */
    private val user = "feed-" + System.nanoTime()

    /** PreferencesUtil keeps its prefs for the whole run: sign out for the next tests. */
    @After
    fun signOut() = PreferencesUtil.remove(Constants.KEY_OPENID)

    /** The first item as the server lists it now, through the app's own model. */
    private fun served(): DynamicEffectBean {
        // item is set inside the callback and polled by waitFor; onFailed leaves it null, so the
        // wait never sees it set.
        var item: DynamicEffectBean? = null
        // Fetches page offset 0, size 10, for this user; effects[0] is taken as the item shown in
        // row 0.
        DynamicEffectModel().loadEffects(0, 10, user, object : DynamicEffectCallback {
            override fun onSuccess(effects: List<DynamicEffectBean>) { item = effects[0] }
            override fun onFailed() {}
        })
        waitFor("the list") { item != null }
        return item!!
    }

    @Test
    fun theFeedListsItsItemsALikeAndAnUnlikeCountAndEditOpensTheFrames() {
        // Saved before the activity is built; signOut removes the key after the test so later
        // tests start signed out.
        PreferencesUtil.saveValue(Constants.KEY_OPENID, user) // signed in
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        withOpenGlEs2(main)
        val tabs = main.findViewById<CommonTabLayout>(R.id.bottom_navigation)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        val feed = main.supportFragmentManager.fragments.filterIsInstance<DynamicEffectFragment>().single().requireView()
        val list = feed.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as DynamicEffectAdapter
        waitFor("the feed") { adapter.data.isNotEmpty() }
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Wave", "Jump", "Spin"), adapter.data.map { it.title })
        val before = served()
        // row() looks the holder up again on every call instead of keeping a view, and click()
        // idles the looper so the click's main-thread work has run before anything is asserted.
        fun row() = list.findViewHolderForAdapterPosition(0)!!.itemView
        fun click(id: Int) { row().findViewById<View>(id).performClick(); ShadowLooper.idleMainLooper() }

        click(R.id.iv_like)
        // The row shows the new count before the server is asked, for example 4 becomes 5; the
        // server's count is then polled until it matches.
        assertEquals("${before.like + 1}", row().findViewById<TextView>(R.id.tv_like).text.toString())
        waitFor("the like counted") { served().like == before.like + 1 }
        assertTrue(served().is_like)

        // an unlike takes the like back, here and on the server
        click(R.id.iv_dislike)
        // The unlike undoes the like on screen, for example like 5 falls back to 4 while unlike
        // goes from 2 to 3.
        assertEquals("${before.like}", row().findViewById<TextView>(R.id.tv_like).text.toString())
        assertEquals("${before.unlike + 1}", row().findViewById<TextView>(R.id.tv_dislike).text.toString())
        // Both counts are checked in one fetch, so a server that records the unlike but keeps the
        // like would not pass.
        waitFor("the unlike counted") { served().let { it.unlike == before.unlike + 1 && it.like == before.like } }
        assertTrue(served().is_unlike && !served().is_like)

        click(R.id.iv_edit)
        waitFor("the editor") { shadowOf(main).peekNextStartedActivity() != null }
        val next = shadowOf(main).nextStartedActivity
        assertEquals(GifPreviewActivity::class.java.name, next.component!!.className)
        val frames = next.getStringArrayListExtra("extra_imgs_path")!!
        // The frame count is compared with wave.gif in the backend's data, and the first frame
        // must decode at 128 pixels wide.
        assertEquals(GifDrawable("stubs/backend/data/files/feed/wave.gif").numberOfFrames, frames.size)
        assertEquals(128, BitmapFactory.decodeFile(frames[0]).width)
        val editor = Robolectric.buildActivity(GifPreviewActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        assertFalse(editor.isFinishing)
    }
}
