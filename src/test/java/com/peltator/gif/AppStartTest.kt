package com.peltator.gif

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.peltator.gif.app.GifApplication
import com.quarivik.commons.ArkTool
import com.quarivik.commons.CommonSdkWebViewActivity
import com.peltator.gif.ui.activity.BottomTabActivity
import com.peltator.gif.ui.activity.MainActivity
import com.peltator.gif.ui.activity.SettingActivity
import com.peltator.gif.ui.fragment.MyRoomFragment
import com.peltator.user.login.LoginInnerLogicDialog
import com.peltator.gif.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start: GifApplication, SplashActivity, the privacy pop's "agree", then BottomTabActivity.
 * `mvn -B test -Dtest=AppStartTest` (the README's start command) prints each screen's texts and writes
 * target/start-screen.png of the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startAgreesToThePrivacyPopAndOpensTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val pop = ShadowDialog.getLatestDialog()
        assertNotNull("the privacy pop shows", pop)
        println("== privacy pop: " + texts(pop.window!!.decorView))
        // before agreeing, its 《隐私政策》 opens the policy page kept in the app
        val privacy = pop.findViewById<TextView>(com.quarivik.commons.R.id.text_privacy)
        (privacy.text as Spanned).getSpans(0, privacy.text.length, ClickableSpan::class.java)[0].onClick(privacy)
        val page = shadowOf(splash).nextStartedActivity
        assertEquals(CommonSdkWebViewActivity::class.java.name, page.component!!.className)
        assertEquals(ArkTool.POLICY_HOST + ArkTool.PRIVACY_PAGE, page.getStringExtra(CommonSdkWebViewActivity.KEY_URL))
        pop.findViewById<View>(com.quarivik.commons.R.id.bt_confirm).performClick()
        // the remote config answers (or fails) on a worker thread, then the splash waits 1.5 s
        var next = shadowOf(splash).nextStartedActivity
        val end = System.currentTimeMillis() + 30_000
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
            next = shadowOf(splash).nextStartedActivity
        }
        assertNotNull("the splash goes on", next)
        assertEquals(BottomTabActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(BottomTabActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        println("== " + main.javaClass.simpleName + ": " + texts(main.window.decorView))
        writePng(main, File("target/start-screen.png"))
    }

    @Test
    fun theMyRoomTabOpensAndItsVipButtonAsksANewUserToLogIn() {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        val tabs = main.findViewById<CommonTabLayout>(R.id.bottom_navigation)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(tabs.tabCount - 1).performClick()
        ShadowLooper.idleMainLooper()
        val room = main.supportFragmentManager.fragments.filterIsInstance<MyRoomFragment>().single()
        assertTrue(room.isVisible)

        room.requireView().findViewById<View>(R.id.tv_enter_vip).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(room.childFragmentManager.fragments.any { it is LoginInnerLogicDialog })
        assertFalse(GifApplication.commonService.isVip)
    }

    @Test
    fun theOldMainScreenOpensAndItsMenuLeadsToTheSettings() {
        val old = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        old.findViewById<View>(R.id.iv_menu).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(old).nextStartedActivity.component!!.className)
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun writePng(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen written to " + file.absolutePath)
    }
}
