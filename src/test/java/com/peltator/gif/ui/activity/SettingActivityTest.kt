/*
 * Walks the settings list by row position with a logged-in VIP user seeded in PreferencesUtil. Row
 * 0 changes the fps through FpsVideoDialog, rows 1 and 2 open the two protocol pages, row 6 the
 * feedback page and row 7 account deletion. Logout is then confirmed, and the login state, the
 * prefs and the button are checked. Prefs are cleared before and after so no user or fps leaks
 * into other tests.
 */
package com.peltator.gif.ui.activity

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.clickRow
import com.peltator.gif.row
import com.peltator.gif.ui.dialog.FpsVideoDialog
import com.peltator.user.Constants
import com.peltator.user.login.FeedbackActivity
import com.peltator.user.login.ProtocolActivity
import com.peltator.user.login.UserLogoutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /** PreferencesUtil keeps the first Application's prefs: no user or fps left over between tests */
    @Before @After
    fun freshPrefs() = PreferencesUtil.clear()

    @Test
    fun settingsChangeTheFpsOpenTheProtocolsFeedbackAndAccountDeletionAndLogOut() {
        // a logged-in VIP user, as a login and a paid purchase would leave the prefs
        PreferencesUtil.saveValue("openid", "oid-1")
        PreferencesUtil.saveValue("vip", true)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val rv = settings.findViewById<RecyclerView>(R.id.rv_setting)

        clickRow(rv, 0)
        val fps = settings.supportFragmentManager.fragments.filterIsInstance<FpsVideoDialog>().single()
        // Position 2 of the fps list stores 15 under key_fps; the 10 passed to getInt is only the
        // fallback when the key is absent.
        clickRow(fps.requireView().findViewById(R.id.rv_fps), 2)
        assertEquals(15, PreferencesUtil.getInt("key_fps", 10)) // what VideoExtractModel reads
        // Lets the list rebind so row 0 shows the new fps.
        ShadowLooper.idleMainLooper()
        assertEquals("15FPS", row(rv, 0).findViewById<TextView>(R.id.tv_permission_item).text.toString())

        // Each Triple is a row position, the page title it must show and the link its WebView must
        // load.
        for ((row, title, url) in listOf(Triple(1, "隐私政策", Constants.PRIVACY_POLICY),
                Triple(2, "用户协议", Constants.USER_POLICY))) {
            clickRow(rv, row)
            // nextStartedActivity consumes the intent, so each pass of the loop sees only the page
            // its own row opened.
            val open = shadowOf(settings).nextStartedActivity
            assertEquals(ProtocolActivity::class.java.name, open.component!!.className)
            val page = Robolectric.buildActivity(ProtocolActivity::class.java, open).setup().get()
            assertEquals(title,
                page.findViewById<TextView>(com.peltator.user.R.id.tv_protocol_title).text.toString())
            assertEquals(url, shadowOf(page.findViewById<WebView>(com.peltator.user.R.id.wv_protocol)).lastLoadedUrl)
        }

        // the feedback page is opened for this user
        clickRow(rv, 6)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // fl_web is a container, so the WebView is found depth-first among its descendants; null
        // if there is none, which the !! below turns into a failure.
        fun web(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { web(g.getChildAt(it)) } }
        val url = shadowOf(web(feedback.findViewById(com.peltator.user.R.id.fl_web))!!).lastLoadedUrl
        // The feedback link is FEEDBACK_URL with the openid saved above appended last.
        assertTrue(url, url.startsWith(Constants.FEEDBACK_URL) && url.endsWith("&openid=oid-1"))

        clickRow(rv, 7)
        val delete = shadowOf(settings).nextStartedActivity
        assertEquals(UserLogoutActivity::class.java.name, delete.component!!.className)
        // The deletion screen gets the openid saved in the prefs as an extra.
        assertEquals("oid-1", delete.getStringExtra(Constants.KEY_OPENID))

        val logout = settings.findViewById<View>(R.id.tv_logout)
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        // Confirms in the dialog the logout button opened; the idle below lets the logout take
        // effect before the checks.
        ShadowDialog.getLatestDialog().findViewById<View>(com.peltator.user.R.id.exit_btn).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(GifApplication.commonService.isLogin)
        assertFalse(GifApplication.commonService.isVip)
        assertTrue(PreferencesUtil.getString("openid").isEmpty())
        assertEquals(View.GONE, logout.visibility)
    }
}
