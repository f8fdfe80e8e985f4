/*
 * Drives the cipher flow end to end under Robolectric. A GIF made by an external ffmpeg process is
 * handed to SetCipherActivity the way its callers launch it. The form is filled and saved, and the
 * share is caught by a delegating service that only records receiver and link. One test then reads
 * the shared page with URL, compares the uploaded GIF byte for byte and finds the cipher in my
 * room's tab. The other searches the cipher as another device and saves the gift's GIF. Both need
 * ffmpeg on the PATH, and the device id and activity switch they change are reset after each test.
 */
package com.peltator.gif.ui.activity

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.component.base.BaseApplication
import com.common.component.service.IService
import com.common.component.utils.PreferencesUtil
import com.flyco.tablayout.CommonTabLayout
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ui.dialog.ChildrenSearchCipherDialog
import com.peltator.gif.ui.fragment.MyActivityFragment
import com.peltator.gif.ui.fragment.MyRoomFragment
import com.peltator.gif.utils.ChildrenActivityHelper
import com.peltator.gif.waitFor
import com.peltator.gif.withOpenGlEs2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SetCipherActivityTest {

    /**
     * Each shareUrl call lands here as receiver to link; the tests take single(), so a share made
     * twice or never fails them.
     */
    private val shared = mutableListOf<Pair<String, String>>()
    /**
     * Differs on every run, so the search and the listing can only match the cipher this run
     * stored.
     */
    private val cipher = "C" + System.nanoTime()

    /** PreferencesUtil and the activity switch outlive a test: the next tests get a device id of their own. */
    @After
    fun forgetTheDevice() {
        PreferencesUtil.remove("key_system_device_id")
        ChildrenActivityHelper.CHILDREN_ACTIVITY_TOGGLE = false
    }

    /** A GIF made here (ffmpeg), given a cipher in SetCipherActivity as its callers launch it; returns the GIF. */
    private fun setCipherForAGifMadeHere(from: android.app.Activity): File {
        val gif = File(GifApplication.context.cacheDir, "made.gif")
        // The lavfi source is a 64x48 red clip of 0.3 s at 10 fps, so three frames, with a 10 px
        // white box moved right by t*100 px so the frames differ.
        val ffmpeg = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
            "color=c=red:s=64x48:d=0.3:r=10,drawbox=x='t*100':y=10:w=10:h=10:c=white:t=fill", gif.path)
            .redirectErrorStream(true).start()
        // A non-zero exit fails the test before any screen is built, so ffmpeg must be runnable
        // here.
        assertEquals(0, ffmpeg.waitFor())
        val real = GifApplication.commonService
        // Kotlin delegation forwards every IService member to the real service except shareUrl,
        // which records the pair and shares nothing; it must be in place before the save is
        // clicked.
        BaseApplication.commonService = object : IService by real {
            override fun shareUrl(receiverName: String, url: String, bmp: Bitmap) {
                shared += receiverName to url
            }
        }
        withOpenGlEs2(GifApplication.context)
        SetCipherActivity.launch(from, gif.path)
        // The intent SetCipherActivity.launch started is taken back from the shadow and built, so
        // the screen gets the extras exactly as callers pass them.
        val launched = shadowOf(from).nextStartedActivity
        val screen = Robolectric.buildActivity(SetCipherActivity::class.java, launched).setup().get()
        screen.findViewById<EditText>(R.id.et_secret_signal).setText(cipher)
        screen.findViewById<EditText>(R.id.et_sender).setText("Ann")
        screen.findViewById<EditText>(R.id.et_receiver).setText("Bob")
        screen.findViewById<EditText>(R.id.et_wish).setText("Happy day")
        screen.findViewById<View>(R.id.tv_save_and_share).performClick()
        // Saving and sharing finish off the main thread, so the list is polled rather than read
        // straight after the click.
        waitFor("the share") { shared.isNotEmpty() }
        return gif
    }

    @Test
    fun aCipherSetForAGifMadeHereIsStoredWithItsUploadAndItsLinkShared() {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        val gif = setCipherForAGifMadeHere(main)
        val (receiver, url) = shared.single()
        assertEquals("Bob", receiver)
        // the shared page is the stored cipher's: it names sender and receiver and shows the uploaded GIF
        val page = URL(url).readText()
        assertTrue(page, page.contains("Ann") && page.contains("Bob") && page.contains("Happy day"))
        // The first src attribute of the page is taken as the uploaded GIF; !! fails the test if
        // the page has none.
        val uploaded = Regex("src=\"([^\"]+)\"").find(page)!!.groupValues[1]
        assertArrayEquals(gif.readBytes(), URL(uploaded).readBytes())

        // with the children's-day activity on (the served config switches it), my room's third tab lists
        // this device's ciphers, not yet met
        waitFor("the activity switched on") { ChildrenActivityHelper.CHILDREN_ACTIVITY_TOGGLE }
        // The tab views sit in the layout's first child; the last of them opens MyRoomFragment.
        val tabs = main.findViewById<CommonTabLayout>(R.id.bottom_navigation)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(tabs.tabCount - 1).performClick()
        // Runs the pending fragment transaction so the room fragment exists before it is looked
        // up.
        ShadowLooper.idleMainLooper()
        val room = main.supportFragmentManager.fragments.filterIsInstance<MyRoomFragment>().single()
        room.requireView().findViewById<ViewPager2>(R.id.fl_fragment).setCurrentItem(2, false)
        // A lambda, not a value: the child fragment, its view and its adapter appear later, and
        // any missing link yields null until waitFor sees data.
        val mine = { room.childFragmentManager.fragments.filterIsInstance<MyActivityFragment>().singleOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.rv_template)?.adapter as BaseQuickAdapter<*, *>? }
        waitFor("my ciphers") { mine()?.data?.isNotEmpty() == true }
        val listed = mine()!!.data.single() as CipherBean
        assertEquals(listOf(cipher, "Bob", false), listOf(listed.cipher, listed.bname, listed.use))
    }

    @Test
    fun aCipherSearchedFromTheMainScreenOpensTheGiftWhichSavesItsGif() {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        val gif = setCipherForAGifMadeHere(main)
        // the receiver is another device
        PreferencesUtil.saveValue("key_system_device_id", "receiver-$cipher")
        main.mainPresenter.searchCipher(cipher)
        waitFor("the cipher pop") { main.supportFragmentManager.fragments.any { it is ChildrenSearchCipherDialog } }
        val pop = main.supportFragmentManager.fragments.filterIsInstance<ChildrenSearchCipherDialog>().single()
        pop.requireView().findViewById<View>(R.id.iv_go_search).performClick()
        // peekNextStartedActivity leaves the intent in place so nextStartedActivity below can
        // still take it to build the gift.
        waitFor("the gift") { shadowOf(main).peekNextStartedActivity()?.component?.className == GiftActivity::class.java.name }

        // Granted before the gift is built so its save is not stopped by a permission request.
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gift = Robolectric.buildActivity(GiftActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("Bob", gift.findViewById<android.widget.TextView>(R.id.tv_to).text.toString())
        gift.findViewById<View>(R.id.tv_save).performClick()
        // orEmpty turns a missing directory, where listFiles gives null, into no files; other GIFs
        // there are ignored because only a byte-equal one is sought.
        val saved = { File(GifConstants.DIR_GIF).listFiles { f -> f.name.endsWith(".gif") }.orEmpty() }
        waitFor("the saved GIF") { saved().any { it.readBytes().contentEquals(gif.readBytes()) } }
    }
}
