package com.peltator.gif.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.common.component.utils.PreferencesUtil
import com.flyco.tablayout.CommonTabLayout
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.ui.activity.BottomTabActivity
import com.peltator.gif.ui.activity.MainActivity
import com.peltator.gif.ui.dialog.ChildrenHomeDialog
import com.peltator.gif.ui.dialog.GiveMemberDialog
import com.peltator.gif.ui.fragment.MyRoomFragment
import com.peltator.gif.waitFor
import com.peltator.user.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GiveMemberPopsTest {

    /** The config server turns the free-member activity on: the home pop shows, then the my-room banner offers a good mark. */
    @Test
    fun theConfigTurnsOnTheHomePopAndTheMyRoomBannerAndGivesNoVip() {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        // The pop waits for the config server, hence the longer timeout of 30.
        waitFor("the home pop", 30) { main.supportFragmentManager.fragments.any { it is GiveMemberDialog } }
        val homePop = main.supportFragmentManager.fragments.filterIsInstance<GiveMemberDialog>().single()
        // no free member given to this device yet: the good-mark pop
        assertTrue(homePop.requireView().findViewById<TextView>(R.id.tv_give_member_desc).text.startsWith("好评赠送"))
        homePop.requireView().findViewById<View>(R.id.iv_give_member_close).performClick()
        ShadowLooper.idleMainLooper()

        val tabs = main.findViewById<CommonTabLayout>(R.id.bottom_navigation)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(tabs.tabCount - 1).performClick()
        ShadowLooper.idleMainLooper()
        val room = main.supportFragmentManager.fragments.filterIsInstance<MyRoomFragment>().single()
        val banner = room.requireView().findViewById<View>(R.id.layout_give_member_banner)
        assertEquals(View.VISIBLE, banner.visibility)
        // the pay server's replacement has given this device no free member: the banner offers the good mark
        assertEquals("好评送会员 畅享特权", room.requireView().findViewById<TextView>(R.id.tv_activity_desc).text.toString())

        // the banner sends the user to the app market; back after 10 s, the reward pop offers three free days
        banner.performClick()
        // Every intent the click started is drained, and only the last one must be the market
        // link.
        assertEquals("market://details?id=${main.packageName}", generateSequence { shadowOf(main).nextStartedActivity }.last().dataString)
        // Moving the main looper 10 seconds forward brings up the reward pop that follows the
        // return from the market.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        val reward = main.supportFragmentManager.fragments.filterIsInstance<GiveMemberDialog>().single()
        assertEquals("恭喜你！", reward.requireView().findViewById<TextView>(R.id.tv_give_member_title).text.toString())
        // a signed-in user claims it: the free-VIP server gives nothing
        PreferencesUtil.saveValue(Constants.KEY_OPENID, "wx-user") // what a login stores
        reward.requireView().findViewById<View>(R.id.tv_give_member_action).performClick()
        waitFor("the refusal", 30) { ShadowToast.getTextOfLatestToast() == "free VIP is not given by this replacement" }
        assertFalse(GifApplication.commonService.isVip)
        // This class has no @After, so the test overwrites the saved id itself before it ends.
        PreferencesUtil.saveValue(Constants.KEY_OPENID, "")
    }

    /** The children's-day home pop shows only while the activity is on, and at most three times a day. */
    @Test
    fun theChildrensDayHomePopNeedsTheActivityAndShowsThreeTimesADay() {
        // a screen without the free-member home pop, which shows once a day (the first test's)
        val fm = Robolectric.buildActivity(MainActivity::class.java).setup().get().supportFragmentManager
        // Idles first, so pops that are posted are counted too.
        val pops = { ShadowLooper.idleMainLooper(); fm.fragments.count { it is ChildrenHomeDialog } }
        // The toggle is static and outlives each test, so it is set here rather than trusted.
        ChildrenActivityHelper.CHILDREN_ACTIVITY_TOGGLE = false // before the config has come
        PreferencesUtil.remove(ChildrenActivityHelper.LAST_DAY_VALUE) // the first pop of a day
        ChildrenActivityHelper.showHomePop(fm)
        assertEquals(0, pops())
        ChildrenActivityHelper.initActivityToggle {} // the served config switches it on
        waitFor("the served config") { ChildrenActivityHelper.CHILDREN_ACTIVITY_TOGGLE }
        // Four calls after the reset day give three pops: the fourth goes over the cap of three a
        // day.
        repeat(4) { ChildrenActivityHelper.showHomePop(fm) }
        assertEquals(3, pops())
        // The static toggle is switched off again so later tests start without the activity.
        ChildrenActivityHelper.CHILDREN_ACTIVITY_TOGGLE = false
    }
}
