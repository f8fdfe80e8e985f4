/*
 * Saves DIY frames built on a live sticker screen into RestoreManager. It checks that restoring a
 * position puts the body, text, face and sticker back, and that the image list follows the
 * positions. Both tests share one StickerLayoutView over a real activity. frame() rebuilds that
 * screen from scratch and hands back its RestoreModel, so each save captures only the parts of
 * that call.
 */
package com.peltator.gif.diy.restore

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.peltator.gif.diy.bean.Outline
import com.peltator.gif.diy.cache.BodyBeanCache
import com.peltator.gif.diy.cache.DiyTextCache
import com.peltator.gif.diy.view.StickerLayoutView
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RestoreManagerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val stickerView = StickerView(activity)
    private val body = ImageView(activity)
    /**
     * The ConstraintLayout is made the activity's content, so the body image and the full-size
     * sticker view are attached and can lay out. The sticker view is passed in both of the first
     * two slots.
     */
    private val layout = StickerLayoutView(stickerView, stickerView, body,
        ConstraintLayout(activity).apply {
            addView(body)
            addView(stickerView, ConstraintLayout.LayoutParams(-1, -1))
            activity.setContentView(this)
        })

    /**
     * one frame: a body of [color], the face, a text and a sticker; the body's outline is the backend's (the DIY
     * caches are app-wide, so a DIY screen opened later in the process finds the same parts)
     */
    private fun frame(url: String, color: Int, text: String): RestoreModel {
        val outline = Outline(url, 0.0, 64, 64, 200, 0, 0, 0, 48, 8, "", url, 160, RectF(10f, 10f, 1f, 0f))
        BodyBeanCache.putCache(outline)
        // Clearing the stickers here, and the text cache below, means the model holds exactly one
        // text, one face and one sticker, in that order.
        stickerView.removeAllStickers()
        layout.currentBody = outline
        layout.bodyNetUrl = url
        layout.bodyBitmap = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        body.setImageBitmap(layout.bodyBitmap)
        DiyTextCache.cleanTexts()
        DiyTextCache.putText(text)
        layout.addTextSticker()
        // Idling the main looper lets work posted by the add calls run before the next part is
        // added and before the model is taken.
        ShadowLooper.idleMainLooper()
        layout.addFaceSticker(BitmapDrawable(activity.resources, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.YELLOW) }))
        layout.addSticker(BitmapDrawable(activity.resources, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }))
        ShadowLooper.idleMainLooper()
        return layout.covertToRestoreModel()!!
    }

    @Test
    fun aSavedFrameComesBackWithItsBodyTextFaceAndStickersWhereTheyWere() {
        val manager = RestoreManager()
        val first = frame("http://diy-service.example/diy/body_1.png", Color.BLUE, "你好呀")
        // The matrices are taken right after the first frame is built. The restore below must
        // reproduce each sticker's placement exactly, in text, face, sticker order.
        val matrices = stickerView.stickers.map { it.matrix.toShortString() }
        manager.saveRestoreModel(1, first)
        frame("http://diy-service.example/diy/body_2.png", Color.GREEN, "早上好")

        // a position never saved leaves the screen as it is
        manager.restoreByPosition(2, layout)
        assertEquals("早上好", stickerView.stickers.filterIsInstance<TextSticker>().single().text)

        stickerView.removeAllStickers()
        manager.restoreByPosition(1, layout)
        assertEquals("http://diy-service.example/diy/body_1.png", layout.bodyNetUrl)
        assertSame(BodyBeanCache.getCache(layout.bodyNetUrl), layout.currentBody)
        // Pixel (80, 100) is the centre of the 160×200 body. A strongly blue, almost red-free
        // value shows the first frame's blue bitmap came back, not the green one of the second.
        assertTrue(layout.bodyBitmap.getPixel(80, 100).let { Color.blue(it) > 240 && Color.red(it) < 16 })
        assertEquals("你好呀", layout.defautlTextStr)
        val restored = stickerView.stickers
        assertEquals("你好呀", (restored[0] as TextSticker).text)
        assertEquals(matrices, restored.map { it.matrix.toShortString() })
        assertSame(restored[1], layout.faceView)
        assertEquals(Color.YELLOW, ((restored[1] as DrawableSticker).drawable as BitmapDrawable).bitmap.getPixel(5, 5))
        assertEquals(Color.RED, (restored[2] as DrawableSticker).drawable.let { (it as BitmapDrawable).bitmap.getPixel(5, 5) })
    }

    @Test
    fun theFramesAreMadeInTheOrderOfTheirPositionsWithEachFramesLastSave() {
        val manager = RestoreManager()
        manager.saveRestoreModel(1, frame("http://diy-service.example/diy/body_1.png", Color.BLUE, "你好呀"))
        manager.saveRestoreModel(2, frame("http://diy-service.example/diy/body_2.png", Color.GREEN, "早上好"))
        val again = frame("http://diy-service.example/diy/body_3.png", Color.MAGENTA, "在吗在吗")
        // Saving position 1 again replaces its earlier model. The list still has two entries, and
        // its first is the magenta frame's cut image.
        manager.saveRestoreModel(1, again)

        val images = manager.generateImageLists()
        assertEquals(2, images.size)
        assertEquals(again.cutImage, images[0])
        // Every listed path must decode as a bitmap, so each entry names a written image file.
        assertTrue(images.all { BitmapFactory.decodeFile(it) != null })
    }
}
