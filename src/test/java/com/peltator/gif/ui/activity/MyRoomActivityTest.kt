/*
 * Runs the personal room screen under Robolectric. One test writes a real GIF into the app's GIF
 * directory with ffmpeg, finds it in MyRoom's list, opens its detail and checks each share
 * button's intent. Two tests drive the login dialog, feed in the WeChat and QQ results the way
 * their SDKs deliver them, and then check the stored openid, login and VIP state.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.clickRow
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ui.fragment.GifDetailFragment
import com.peltator.gif.ui.fragment.GifListFragment
import com.peltator.gif.ui.fragment.MyRoomFragment
import com.peltator.gif.waitFor
import com.peltator.gif.wxapi.WXEntryActivity
import com.peltator.user.Constants
import com.peltator.user.R as UserR
import com.peltator.user.login.LoginInnerLogicDialog
import com.peltator.user.login.LoginModel
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyRoomActivityTest {

    /** PreferencesUtil keeps the first Application's prefs: no user or fps left over between tests */
    @Before @After
    fun freshPrefs() = PreferencesUtil.clear()

    @Test
    fun aMadeGifShowsInMyGifsAndItsDetailSharesTheFile() {
        // The directory is made first so ffmpeg can write into it.
        val gif = File(GifConstants.DIR_GIF, "made.gif").apply { parentFile!!.mkdirs() }
        // lavfi's testsrc makes a 64x48 pattern at 5 frames per second for 1 second; the .gif
        // extension picks the GIF encoder and -y overwrites an earlier file.
        val p = ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5",
            "-t", "1", gif.path).redirectErrorStream(true).start()
        // Reading the merged output to its end keeps the process from stalling on a full pipe;
        // exit code 0 means the GIF was written.
        p.inputStream.readBytes()
        assertEquals(0, p.waitFor())

        val room = Robolectric.buildActivity(MyRoomActivity::class.java).setup().get()
        val fragment = room.supportFragmentManager.fragments.filterIsInstance<MyRoomFragment>().single()
        val rv = { fragment.childFragmentManager.fragments.filterIsInstance<GifListFragment>().singleOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.rv_my_gif) }
        // The list is looked up again on each poll, since GifListFragment may not be attached yet.
        waitFor("my GIFs listed", 20) { rv()?.adapter?.itemCount == 2 } // the title row and the GIF
        clickRow(rv()!!, 1)
        var open: Intent? = null
        // nextStartedActivity consumes the intent, so it is kept in open as soon as one appears.
        waitFor("the detail opens", 20) { shadowOf(room).nextStartedActivity?.also { open = it } != null }
        assertEquals(GifDetailActivity::class.java.name, open!!.component!!.className)

        val detail = Robolectric.buildActivity(GifDetailActivity::class.java, open).setup().get()
        ShadowLooper.idleMainLooper()
        val frag = detail.supportFragmentManager.fragments.filterIsInstance<GifDetailFragment>().single()
        // The dimension line is the resource string filled with 64x48px, which shows the detail
        // read the GIF's real size.
        assertEquals(detail.getString(R.string.text_current_gif_size, "64x48px"),
            frag.requireView().findViewById<TextView>(R.id.tv_gif_dimension).text.toString())
        // a second detail opened over it, for another GIF, leaves this one sharing its own GIF
        Robolectric.buildActivity(GifDetailActivity::class.java,
            Intent(open).putExtra(GifConstants.DIR_GIF, File(GifConstants.DIR_GIF, "other.gif").path)).setup()

        // Installing these packages lets the share buttons resolve their target apps' components.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        listOf("com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo")
            .forEach { pm.installPackage(PackageInfo().apply { packageName = it }) }
        // Taps a share button, drains the main looper, and takes (consuming) the intent the detail
        // started.
        fun share(id: Int): Intent {
            frag.requireView().findViewById<View>(id).performClick()
            ShadowLooper.idleMainLooper()
            return shadowOf(detail).nextStartedActivity
        }
        fun assertSendsTheGif(intent: Intent) {
            assertEquals(Intent.ACTION_SEND, intent.action)
            assertEquals("image/gif", intent.type)
            val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The GIF goes out as a content URI of the app's provider named made.gif, even after a
            // second detail for other.gif was opened.
            assertEquals("com.peltator.gif.provider", uri.authority)
            assertEquals("made.gif", uri.lastPathSegment)
        }
        mapOf(R.id.tv_gif_detail_share_wechat to "com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI",
            R.id.tv_gif_detail_share_qq to "com.tencent.mobileqq/com.tencent.mobileqq.activity.JumpActivity",
            R.id.tv_gif_detail_share_sina to "com.sina.weibo/com.sina.weibo.composerinde.ComposerDispatchActivity"
        ).forEach { (id, target) ->
            val sent = share(id)
            assertEquals(target, sent.component!!.flattenToString())
            assertSendsTheGif(sent)
        }
        // More shares through a chooser, whose wrapped send intent must carry the same GIF.
        val chooser = share(R.id.tv_gif_detail_share_more)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertSendsTheGif(chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!)
    }

    /** MyRoom's login button opens the login dialog; agree to the protocols and click [button] */
    private fun loginWith(button: Int): MyRoomActivity {
        val room = Robolectric.buildActivity(MyRoomActivity::class.java).setup().get()
        val fragment = room.supportFragmentManager.fragments.filterIsInstance<MyRoomFragment>().single()
        // For a user who is not logged in, this button opens the login dialog in the fragment's
        // child manager.
        fragment.requireView().findViewById<View>(R.id.tv_enter_vip).performClick()
        val dialog = { fragment.childFragmentManager.fragments.filterIsInstance<LoginInnerLogicDialog>().singleOrNull() }
        waitFor("the login dialog opens", 20) { dialog() != null }
        // Ticked first, so the login tap happens with the protocols agreed.
        dialog()!!.requireView().findViewById<CheckBox>(UserR.id.cb_privacy).isChecked = true
        dialog()!!.requireView().findViewById<View>(button).performClick()
        ShadowLooper.idleMainLooper()
        return room
    }

    @Test
    fun aWeChatLoginReachesLoginModelThroughTheSdksResultAndLogsTheUserInWithoutVip() {
        val room = loginWith(UserR.id.tv_login_wechat)
        assertNotNull("the login asked WeChat through the SDK", LoginModel.wxAPi)
        // WeChat hands its SendAuth result to the app's wxapi.WXEntryActivity, as the SDK's channel sends it
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "auth-code"; state = room.packageName }
        val bundle = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
        // send starts targetClassName in targetPkgName with the bundle. Robolectric only records
        // that start, so the intent is taken from the shadow and the entry activity is created by
        // hand.
        MMessageActV2.send(room, MMessageActV2.Args().apply {
            targetPkgName = room.packageName; targetClassName = WXEntryActivity::class.java.name
            this.bundle = bundle; content = "weixin://sendresp?appid=${Constants.WX_APP_ID}"
        })
        val result = shadowOf(room).nextStartedActivity
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, result).create().get()
        assertTrue("the SDK took the result", entry.isFinishing)
        // LoginModel trades the code for an openid at api.weixin.qq.com (its stand-in), then syncs the VIP state
        waitFor("the user is logged in", 20) { GifApplication.commonService.isLogin }
        // The openid the exchange gives for code auth-code.
        assertEquals("wx-auth-code", GifApplication.commonService.openId)
        assertFalse(GifApplication.commonService.isVip)
    }

    @Test
    fun aQqLoginThroughTheStandInSavesTheUserButNeverMakesHimVip() {
        val room = loginWith(UserR.id.tv_login_qq)
        // the QQ client hands its result back to the Activity the login was started from
        val data = Intent().putExtra(Tencent.KEY_RESPONSE,
            """{"openid":"qq-oid","access_token":"tok","expires_in":"7776000"}""")
        // Delivers the QQ result straight to the room's onActivityResult with the login request
        // code. The openid and platform are asserted without any wait, so they must be stored
        // before this call returns.
        shadowOf(room).callOnActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, data)
        assertEquals("qq-oid", GifApplication.commonService.openId)
        assertEquals("qq", PreferencesUtil.getString("platform"))
        assertTrue(GifApplication.commonService.isLogin)
        // the VIP server answers unpaid: the dialog closes and the user stays without VIP
        val fragment = room.supportFragmentManager.fragments.filterIsInstance<MyRoomFragment>().single()
        // The dialog closes only after the VIP query answers, so the test waits for it.
        waitFor("the dialog closes", 20) { fragment.childFragmentManager.fragments.none { it is LoginInnerLogicDialog } }
        assertFalse(GifApplication.commonService.isVip)
    }
}
