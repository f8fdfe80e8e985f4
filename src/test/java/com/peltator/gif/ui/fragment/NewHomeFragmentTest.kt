/*
 * Builds BottomTabActivity, grants storage and camera permissions, then clicks the home fragment's
 * puzzle, selfie and search views in turn and checks what each one opens. It then clicks the
 * banner's current page, which must open CourseActivity with the help URL loaded in its WebView.
 * Once the served config adds a second page, clicking that page must open EasterEggEventActivity.
 * Each nextStartedActivity call takes one intent off the queue, so each assertion has to come
 * right after its own click.
 */
package com.peltator.gif.ui.fragment

import android.Manifest
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.peltator.gif.R
import com.peltator.gif.ui.activity.BottomTabActivity
import com.peltator.gif.ui.activity.CourseActivity
import com.peltator.gif.ui.activity.EasterEggEventActivity
import com.peltator.gif.ui.activity.GifSelectActivity
import com.peltator.gif.ui.activity.SelfieActivity
import com.peltator.gif.ui.dialog.GifSearchDialog
import com.peltator.gif.waitFor
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NewHomeFragmentTest {

    @Test
    fun theHomeButtonsOpenPuzzleSelfieAndSearch() {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        // The permissions are granted up front; the test then expects the buttons to start their
        // activities directly.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val home = main.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().single()
        // click() finds the view again and idles the main looper, so the started intent or the
        // committed dialog is in place before the assertion.
        fun click(id: Int) {
            home.requireView().findViewById<View>(id).performClick()
            ShadowLooper.idleMainLooper()
        }

        click(R.id.ll_pluzz)
        assertEquals(GifSelectActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        click(R.id.ll_selfie)
        assertEquals(SelfieActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        click(R.id.search_layout)
        assertTrue(main.supportFragmentManager.fragments.any { it is GifSearchDialog })

        // the banner's guide opens the course page on its help site
        val banner = home.requireView().findViewById<Banner<*, *>>(R.id.banner)
        (banner.viewPager2.getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(banner.viewPager2.currentItem)!!.itemView.performClick()
        // CourseActivity is built from the intent the banner click started, so it receives that
        // intent's extras; lastLoadedUrl is read from the WebView's shadow.
        val course = Robolectric.buildActivity(CourseActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("http://course-site.example/help/android#", shadowOf(course.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // the served config turns the children's-day activity on: the banner's page of it opens its event
        waitFor("the activity's page") { banner.realCount == 2 }
        // The test addresses the new page at pager position 2 and moves there without a smooth
        // scroll, so currentItem holds it before the holder lookup.
        banner.setCurrentItem(2, false)
        (banner.viewPager2.getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(banner.viewPager2.currentItem)!!.itemView.performClick()
        assertEquals(EasterEggEventActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
