/*
 * Runs the selfie flow from the home tab. It grants storage and camera permissions, waits for the
 * sticker list and feeds a generated photo through the picker. It checks that the face layer holds
 * a cut-out of the red disc on a transparent background. Then it picks a sticker, holds and
 * releases the shoot button, and saves the recording as a GIF and as frame images. Each step waits
 * on a visible effect (a drawable, a view's visibility or a toast), because the work behind it
 * runs in the background.
 */
package com.peltator.gif.ui.activity

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.peltator.gif.R
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ui.adapter.SelfieStickerAdapter
import com.peltator.gif.ui.fragment.NewHomeFragment
import com.peltator.gif.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import pl.droidsonroids.gif.GifDrawable
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelfieActivityTest {


    @Test
    fun aPhotoIsCutOutPutInAStickerRecordedAndSavedAsGifAndFrames() {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        // Permissions are granted on the application before the selfie screen is opened from home.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        main.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().single()
            .requireView().findViewById<View>(R.id.ll_selfie).performClick()
        val selfie = Robolectric.buildActivity(SelfieActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        // the stickers come from the backend: "none" first, then the list
        val stickers = selfie.findViewById<RecyclerView>(R.id.rv_sticker).adapter as SelfieStickerAdapter
        // Three items: the leading none entry plus two stickers.
        waitFor("the sticker list", 30) { stickers.data.size == 3 }
        assertEquals(listOf("派对", "下雨"), stickers.data.drop(1).map { it.title })

        // a photo: a red disc (the person) on a white wall
        val photo = File(selfie.cacheDir, "selfie_photo.jpg")
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // A red disc of radius 50 is drawn at the centre of the 200x200 white photo.
        Canvas(bitmap).drawCircle(100f, 100f, 50f, Paint().apply { color = Color.RED })
        // JPEG at quality 95 shifts colours slightly, so the colour checks below use loose bounds.
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        selfie.findViewById<View>(R.id.tv_selfie_photo).performClick()
        val pick = shadowOf(selfie).nextStartedActivityForResult
        shadowOf(selfie).receiveResult(pick.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = photo.path; mimeType = "image/jpeg" })))

        // the cut-out: the face layer holds the disc, and the wall is transparent
        val face = selfie.findViewById<ImageView>(R.id.face_layer)
        waitFor("the cut-out", 30) { (face.drawable as? BitmapDrawable)?.bitmap != null }
        val cut = (face.drawable as BitmapDrawable).bitmap
        // Pixel (5,5) lies well outside the disc, so the cut-out must leave it fully transparent.
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)))
        val centre = cut.getPixel(cut.width / 2, cut.height / 2)
        assertTrue(Color.alpha(centre) == 255 && Color.red(centre) > 200 && Color.green(centre) < 60)

        // a sticker: its two animations are downloaded and played
        selfie.findViewById<RecyclerView>(R.id.rv_sticker).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Position 1 is the first sticker after none. Its front layer turns visible once the
        // animations have loaded.
        waitFor("the sticker's animations", 30) { selfie.findViewById<View>(R.id.front_layer).visibility == View.VISIBLE }

        // hold the shoot button, let go, then save
        val button = selfie.findViewById<View>(R.id.selfie_btn)
        val now = SystemClock.uptimeMillis()
        // The down event is dispatched as a touch, so the button's touch handling begins the
        // recording.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        val record = System.currentTimeMillis() + 600
        // Waits 600 ms of wall time to give the recording real time to capture frames.
        waitFor("a recording", 30) { System.currentTimeMillis() > record }
        // The up event is stamped 600 ms after the down event, matching the real wait.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 10f, 10f, 0))
        ShadowLooper.idleMainLooper()
        // Releasing the button must show the result panel.
        assertEquals(View.VISIBLE, selfie.findViewById<View>(R.id.ll_selfie_result).visibility)

        val gifDir = File(GifConstants.DIR_GIF)
        selfie.findViewById<View>(R.id.tv_selfie_save_gif).performClick()
        waitFor("the GIF", 30) { ShadowToast.getTextOfLatestToast() == selfie.getString(R.string.str_selfie_gif_saved) }
        // single() requires exactly one file starting with selfie_ in the GIF directory.
        val gif = GifDrawable(gifDir.listFiles { f -> f.name.startsWith("selfie_") }!!.single().path)
        assertTrue(gif.numberOfFrames >= 2)
        // The saved GIF is 480 wide although the photo was 200x200.
        assertEquals(480, gif.intrinsicWidth)

        selfie.findViewById<View>(R.id.tv_selfie_save_frame).performClick()
        val frameDir = File(GifConstants.DIR_SELFIE_FRAME)
        // The latest toast still reads the GIF-saved text, so any change means the frame save has
        // reported.
        waitFor("the frames", 30) { ShadowToast.getTextOfLatestToast() != selfie.getString(R.string.str_selfie_gif_saved) }
        assertEquals(selfie.getString(R.string.str_selfie_frames_saved, gif.numberOfFrames), ShadowToast.getTextOfLatestToast())
        // decodeFile returns null for files that are not images, so only decodable 480-wide frames
        // count, and their number must equal the GIF's frame count.
        assertEquals(gif.numberOfFrames, frameDir.listFiles()!!.count { BitmapFactory.decodeFile(it.path)?.width == 480 })
    }
}
