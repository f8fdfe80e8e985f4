/*
 * Drives the DIY screen end to end against the backend: picking a body, a face and a sticker,
 * adding a second frame, playing the preview, and making a GIF that opens the result screen. Each
 * step clicks a list row or a view and then polls with waitFor. Backend answers and image loads
 * finish on worker threads while the main looper is idled in between. The body, face and sticker
 * lists are the RecyclerViews of their dialog fragments, read through their BaseQuickAdapter data.
 */
package com.peltator.gif.diy.ui

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.peltator.gif.R
import com.peltator.gif.bean.StickerDetailBean
import com.peltator.gif.diy.bean.Outline
import com.peltator.gif.diy.cache.DiyTextCache
import com.peltator.gif.ui.activity.GifResultActivity
import com.peltator.gif.waitFor
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.droidsonroids.gif.GifDrawable

@RunWith(RobolectricTestRunner::class)
class DiyGifActivityTest {


    private fun listData(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    private fun clickItem(list: RecyclerView, position: Int) {
        // Idling first lets the list lay out and bind its rows. Without it, the view holder for
        // the position can be missing and the !! fails.
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aBodyAFaceATextAndAStickerArePlayedAndMadeIntoAGif() {
        val diy = Robolectric.buildActivity(DiyGifActivity::class.java).setup().get()
        // Storage writing is granted before any step that saves files.
        shadowOf(diy.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // making filters through GPUImage, which asks the device for OpenGL ES 2
        val am = diy.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        val stickers = diy.findViewById<StickerView>(R.id.sticker_layout)

        // the bodies come from the backend, newest first; the first frame is made of the first with the default face
        val bodyDialog = diy.supportFragmentManager.fragments.filterIsInstance<DiyBodyDialog>().single()
        val bodyList = bodyDialog.requireView().findViewById<RecyclerView>(R.id.body_rv)
        // Both counts are polled together, so the test moves on only once the body list and the
        // first frame are both in.
        waitFor("the bodies and the first frame", 30) { listData(bodyList).size == 3 && diy.addDiyBeans.size == 2 }
        assertEquals(listOf("diy-body-2", "diy-body-3", "diy-body-1"), listData(bodyList).map { (it as Outline)._id })
        // the texts of the backend, less the ones too long for the body
        waitFor("the texts", 30) { DiyTextCache.texts.containsAll(listOf("你好呀", "早上好", "在吗在吗", "开心到飞起", "我太难了")) }
        assertTrue(DiyTextCache.texts.none { it.length >= 18 })

        // a body: the third, green one
        clickItem(bodyList, 1)
        val body = diy.findViewById<ImageView>(R.id.iv_body)
        // The body counts as loaded once its bitmap's pixel at half the width and 11/20 of the
        // height has a green channel above 150.
        waitFor("the body", 30) { (body.drawable as? BitmapDrawable)?.bitmap?.let { Color.green(it.getPixel(it.width / 2, it.height * 11 / 20)) > 150 } == true }
        bodyDialog.requireView().findViewById<View>(R.id.tv_down).performClick()

        // a face, through the expression tool
        clickItem(diy.findViewById(R.id.rv_tools), 1)
        waitFor("the face dialog", 30) { diy.supportFragmentManager.fragments.any { it is DiyFaceDialog } }
        val faceList = diy.supportFragmentManager.fragments.filterIsInstance<DiyFaceDialog>().single().requireView()
            .findViewById<RecyclerView>(R.id.face_rv)
        waitFor("the faces", 30) { listData(faceList).size == 3 }
        val before = stickers.stickers.toList()
        clickItem(faceList, 2)
        // A picked face replaces the current one: the sticker count stays the same while some
        // sticker not present before appears.
        waitFor("the new face", 30) { stickers.stickers.size == before.size && stickers.stickers.any { it !in before } }

        // a sticker, through the sticker tool: the backend's still stickers
        clickItem(diy.findViewById(R.id.rv_tools), 3)
        waitFor("the sticker dialog", 30) { diy.supportFragmentManager.fragments.any { it is DiyStickerDialog } }
        val stickerList = diy.supportFragmentManager.fragments.filterIsInstance<DiyStickerDialog>().single().requireView()
            .findViewById<RecyclerView>(R.id.body_rv)
        waitFor("the stickers", 30) { listData(stickerList).isNotEmpty() }
        assertTrue(listData(stickerList).all { !(it as StickerDetailBean).isGif })
        clickItem(stickerList, 0)
        // The sticker is added rather than swapped, so the count grows by exactly one over the
        // snapshot taken before the face.
        waitFor("the sticker", 30) { stickers.stickers.size == before.size + 1 }

        // a second frame: a body, a face and a text of the backend picked at random
        clickItem(diy.findViewById(R.id.add_diy_rv), 0)
        waitFor("the second frame", 30) { diy.addDiyBeans.size == 3 }
        val text = stickers.stickers.filterIsInstance<TextSticker>().single().text
        // The text is passed as the assertion message, so a failure shows which text the random
        // pick chose.
        assertTrue(text, text in DiyTextCache.texts)

        // the preview plays the frames
        diy.findViewById<View>(R.id.diy_play).performClick()
        val play = diy.findViewById<ImageView>(R.id.play_view)
        // The first click shows the play view with a drawable. The second click on the same button
        // follows before making starts.
        waitFor("the preview", 30) { play.visibility == View.VISIBLE && play.drawable != null }
        diy.findViewById<View>(R.id.diy_play).performClick()

        // making writes a GIF of the two frames and opens the result
        diy.findViewById<View>(R.id.text_preview_next).performClick()
        var next: android.content.Intent? = null
        // nextStartedActivity hands each started intent out once, so it is kept in next as soon as
        // it shows up.
        waitFor("the GIF", 30) { shadowOf(diy).nextStartedActivity?.also { next = it } != null }
        assertEquals(GifResultActivity::class.java.name, next!!.component!!.className)
        val gif = GifDrawable(next!!.getStringExtra("extra_gif_path")!!)
        assertEquals(2, gif.numberOfFrames)
        // The GIF's width follows the cut layout's width, capped at 960: a 1080 px wide layout
        // gives 960, and a 720 px one gives 720.
        assertEquals(diy.findViewById<View>(R.id.cut_layout).width.coerceAtMost(960), gif.intrinsicWidth)
    }
}
