/*
 * Drives the GIF result screen end to end under Robolectric. Each test makes a real GIF from PNG
 * frames through GifNormalMakerModel, then launches GifResultActivity with that path and config.
 * It then taps the screen's tabs, save button, result list or dialogs, and checks the album files,
 * share intents and pops that follow. Setup resets the VIP flag and watermark credits, reports
 * GLES 2 support and routes MediaStore writes into albumDir, so album saves become files named by
 * their MediaStore id. Background work is awaited by polling and then draining the main looper,
 * and repeated taps are spaced 600 ms apart.
 */
package com.peltator.gif.ui.activity

import android.app.ActivityManager
import android.app.Application
import android.app.AlertDialog
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.component.utils.PreferencesUtil
import com.flyco.tablayout.SegmentTabLayout
import com.peltator.gif.R
import com.peltator.gif.installWeChat
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.ResultHandler
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ext.clipLast
import com.peltator.gif.mvp.model.GifNormalMakerModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.result.magic.GifMakeParams
import com.peltator.gif.ui.dialog.GiveMemberDialog
import com.peltator.user.Constants
import com.peltator.user.login.LoginInnerLogicDialog
import com.peltator.user.purchase.PurchaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.droidsonroids.gif.GifDrawable
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import java.util.zip.ZipFile
import kotlin.math.sqrt

/** The result screen as GifPreviewActivity's "next" opens it, and each of its save options. */
@RunWith(RobolectricTestRunner::class)
class GifResultActivityTest {

    /**
     * Read on each access rather than stored, so it is always the Application of the test that is
     * running.
     */
    private val context: Context get() = GifApplication.context
    /**
     * Lazy, so the directory is made under the current Application's cache dir on first use;
     * mkdirs does nothing if it already exists.
     */
    private val albumDir by lazy { File(context.cacheDir, "album").apply { mkdirs() } }

    @Before
    fun deviceWithGlAndAnAlbum() {
        // a new user each test (the prefs and the service outlive one test's Application)
        PreferencesUtil.saveValue(Constants.KEY_VIP, false)
        // Zero credits means launch makes the GIF with the watermark, since removeWatermark is set
        // only when this count is above 0.
        GifApplication.getCommonService().removeWatermarkCount = 0
        Thread.sleep(600) // AntiShake outlives a test: the last test's tap on "save" must be 0.5 s old
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // reqGlEsVersion 0x20000 encodes OpenGL ES 2.0 (major version in the upper 16 bits), so
        // the screen sees a device that supports it.
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        // the phone's MediaStore: what the app writes into a new album entry lands in albumDir/<id>
        for (id in 0L..40L) {
            val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            // Each id from 0 to 40 gets a supplier that opens albumDir/<id>, so whatever the app
            // writes to that URI becomes a plain file the test can read back.
            shadowOf(context.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(File(albumDir, "$id")) }
        }
    }

    /**
     * Sorted numerically, not as text, so file 10 follows 9; savedGif indexes this list by how
     * many saves it expects.
     */
    private fun album(): List<File> = albumDir.listFiles()!!.sortedBy { it.name.toInt() }

    /**
     * Writes one PNG per colour into cacheDir as frame_<index>.png and returns the paths in colour
     * order; later calls overwrite the same names.
     */
    private fun frames(w: Int, h: Int, colors: List<Int>, noise: Boolean = false): ArrayList<String> =
        colors.mapIndexedTo(ArrayList()) { i, color ->
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            // With noise, every pixel gets a random value made opaque by the or. The generator is
            // seeded by the frame index so runs repeat, and this incompressible data is what
            // pushes a 700x700 GIF over 1 MB.
            if (noise) Random(i.toLong()).let { r -> bmp.setPixels(IntArray(w * h) { r.nextInt() or 0xFF000000.toInt() }, 0, w, 0, 0, w, h) }
            // PNG is lossless, so the colour erased into the bitmap is exactly what a decoder
            // reads back.
            File(context.cacheDir, "frame_$i.png").apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
        }

    /**
     * Three one-colour frames; tests expect frame 2 to be blue and separately saved frames to come
     * back in this order.
     */
    private val rgb = listOf(Color.RED, Color.GREEN, Color.BLUE)
    /**
     * A period of 200 is the per-frame delay the tests read back as 200 ms; the canvas defaults to
     * the 160x120 frames.
     */
    private fun config(list: ArrayList<String>, w: Int = 160, h: Int = 120) = GifConfig(listPath = list, period = 200, canvasSize = Pair(w, h))

    /** the shared wait, then what the main thread was handed last */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Polls done through the shared helper with a limit of 120, then runs everything queued on
        // the main looper so the UI shows the finished work.
        com.peltator.gif.waitFor(what, 120, done)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** as GifPreviewPresenter.makeGif: make the GIF, then open the result screen with its path and config */
    private fun launch(config: GifConfig): GifResultActivity {
        // made stays null until onMakeSucceed; onMakeFail throws an AssertionError from the
        // listener instead of leaving the wait to run out.
        var made: String? = null
        // The watermark is dropped only when the user holds a credit, as the preview's make does.
        GifNormalMakerModel(config, GifMakeParams.Builder()
            .removeWatermark(GifApplication.getCommonService().removeWatermarkCount > 0).build())
            .make(object : OnMakeListener {
                override fun onProgress(progress: Float) {}
                override fun onMakeSucceed(path: String) { made = path }
                override fun onMakeFail() { throw AssertionError("the preview's make failed") }
            })
        waitFor("the preview's make") { made != null }
        // setup() runs create, start and resume, so the views exist when this returns.
        val intent = Intent(context, GifResultActivity::class.java)
            .putExtra("extra_gif_path", made).putExtra("extra_gif_config", config)
        return Robolectric.buildActivity(GifResultActivity::class.java, intent).setup().get()
    }

    /**
     * SegmentTabLayout holds its tabs inside its first child; position counts from 0, so 1 is the
     * second tab.
     */
    private fun GifResultActivity.tab(id: Int, position: Int) =
        (findViewById<SegmentTabLayout>(id).getChildAt(0) as ViewGroup).getChildAt(position).performClick()

    private fun GifResultActivity.save() = findViewById<View>(R.id.tv_save_album).performClick()

    /**
     * count is 1-based: savedGif(2) waits for a second album file and decodes that one, because a
     * test's earlier save stays in the album.
     */
    private fun savedGif(count: Int = 1): GifDrawable {
        waitFor("the album copy") { album().size >= count }
        return GifDrawable(album()[count - 1])
    }

    /** the watermark sits in the bottom-right quarter of a one-colour frame */
    private fun Bitmap.cornerDiffers(): Boolean = (width * 3 / 4 until width).any { x ->
        (height * 3 / 4 until height).any { y -> getPixel(x, y) != getPixel(4, 4) } }

    @Test
    fun theResultShowsTheMadeGifWithTheWatermarkOfANonVip() {
        val activity = launch(config(frames(160, 120, rgb)))
        val shown = activity.findViewById<ImageView>(R.id.iv_gif).drawable as GifDrawable
        assertEquals(3, shown.numberOfFrames)
        assertEquals(160, shown.intrinsicWidth)
        assertEquals(200, shown.getFrameDuration(0))
        // cornerDiffers compares each pixel of the bottom-right quarter with pixel (4,4). For
        // 160x120 that is x 120..159 and y 90..119, and on a one-colour frame any difference there
        // is the watermark.
        assertTrue(shown.seekToFrameAndGet(0).cornerDiffers())
        // Still visible because setup left the user with neither VIP nor credits.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_remove_watermark).visibility)
    }

    @Test
    fun savingByDefinitionWritesTheChosenQualityAndLoopsToTheAlbum() {
        val activity = launch(config(frames(160, 120, rgb)))
        // Second definition tab; the checks below expect this quality to keep the 160x120 size.
        activity.tab(R.id.definition_segmented, 1)
        activity.tab(R.id.loop_count_segmented, 2) // 3 times: played once and repeated twice
        activity.save()
        val gif = savedGif()
        assertEquals(3, gif.numberOfFrames)
        assertEquals(160, gif.intrinsicWidth)
        assertEquals(120, gif.intrinsicHeight)
        assertEquals(200, gif.getFrameDuration(2))
        assertEquals(2, gif.loopCount)
        // Frame 2 is the blue one; loose bounds allow for the colour shift of the GIF palette.
        val blue = gif.seekToFrameAndGet(2).getPixel(10, 10)
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 40)
        assertTrue(gif.seekToFrameAndGet(2).cornerDiffers())
    }

    @Test
    fun savingBySizeShrinksTheGifUnderTheChosenMegabytes() {
        // 700x700 noise frames with a matching canvas give a source above 1 MB, which the size
        // option then has to shrink.
        val activity = launch(config(frames(700, 700, rgb, noise = true), 700, 700))
        val source = File(activity.intent.getStringExtra("extra_gif_path")!!).length()
        assertTrue("the source GIF is over 1 MB: $source", source > 1024 * 1024)
        activity.tab(R.id.save_way_segmented, 1)
        activity.tab(R.id.size_segmented, 1) // 1M
        activity.save()
        val gif = savedGif()
        // The byte ratio times 0.8 scales the area, so each side scales by its square root. For a
        // 4 MB source, 700 x sqrt(0.25 x 0.8) = 700 x 0.447 = 313.
        val side = (700 * sqrt(1024 * 1024 / source.toDouble() * 0.8)).toInt()
        assertEquals(side, gif.intrinsicWidth)
        assertEquals(3, gif.numberOfFrames)
        assertEquals(200, gif.getFrameDuration(1))
        assertTrue("${album()[0].length()} bytes", album()[0].length() <= 1024 * 1024)
    }

    @Test
    fun savingByPixelIsForVipsAndScalesToTheChosenSide() {
        val activity = launch(config(frames(160, 120, rgb)))
        // Third save-way tab, the pixel option.
        activity.tab(R.id.save_way_segmented, 2)
        activity.save()
        // A non-VIP's save opens the purchase screen instead of saving, so the album is still
        // empty after the looper drains.
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(album().isEmpty())

        PreferencesUtil.saveValue(Constants.KEY_VIP, true) // what the pay server's VIP sync stores
        // Progress sets the width, and the height keeps the 4:3 ratio: 80 x 120 / 160 = 60.
        activity.findViewById<SeekBar>(R.id.seekbar_pixel).progress = 80
        Thread.sleep(600) // a second tap on the same button within 0.5 s is ignored
        activity.save()
        val gif = savedGif()
        assertEquals(80, gif.intrinsicWidth)
        assertEquals(60, gif.intrinsicHeight)
        assertEquals(3, gif.numberOfFrames)
        assertTrue(!gif.seekToFrameAndGet(0).cornerDiffers()) // a VIP's GIF has no watermark
    }

    @Test
    fun savingFramesPutsEachFrameInTheAlbum() {
        val activity = launch(config(frames(160, 120, rgb)))
        // Second save-type tab: each frame is saved as its own image instead of one GIF.
        activity.tab(R.id.save_type_segmented, 1)
        activity.save()
        waitFor("three frames in the album") { album().size == 3 }
        // Pixel (5,5) of each saved frame must equal its source colour exactly and in order.
        assertEquals(rgb, album().map { BitmapFactory.decodeFile(it.path).getPixel(5, 5) })
    }

    private fun GifResultActivity.clickResultItem(handler: ResultHandler) {
        val rv = findViewById<RecyclerView>(R.id.rv_result)
        // A RecyclerView here has no size until laid out. Measuring it and laying it out 5000 px
        // wide binds every item, so the holder at the handler's ordinal exists; list positions
        // must follow ResultHandler's declaration order.
        rv.measure(0, 0); rv.layout(0, 0, 5000, 300)
        rv.findViewHolderForAdapterPosition(handler.ordinal)!!.itemView.performClick()
    }

    /** the type and file of what the screen handed to the share chooser */
    private fun GifResultActivity.shared(): Pair<String, String> {
        // The share goes through a chooser started by the activity, and the real send intent sits
        // in its EXTRA_INTENT.
        waitFor("the share chooser") { shadowOf(this).peekNextStartedActivity() != null }
        val send = shadowOf(this).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Returns the MIME type and the file name from the stream URI's last segment; the test
        // opens that name in the format's directory.
        return send.type!! to send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!
    }

    /**
     * Reads n bytes from at as an unsigned integer, big-endian for PNG and little-endian for WebP.
     * For example, 00 00 00 A0 big-endian gives 160, and 9F 00 00 little-endian gives 159.
     */
    private fun readInt(bytes: ByteArray, at: Int, n: Int, littleEndian: Boolean) =
        (0 until n).fold(0) { v, i -> v or ((bytes[at + i].toInt() and 0xFF) shl (8 * if (littleEndian) i else n - 1 - i)) }

    @Test
    fun apngAndWebpAreMadeOfTheFramesWithTheirDelayAndShared() {
        val activity = launch(config(frames(160, 120, rgb)))
        activity.clickResultItem(ResultHandler.SHARE_APNG)
        val (pngType, pngName) = activity.shared()
        assertEquals("image/png", pngType)
        val png = File(GifConstants.DIR_APNG, pngName).readBytes()
        // ISO-8859-1 maps each byte to one char, so indexOf on the text gives byte offsets into
        // png.
        val text = String(png, Charsets.ISO_8859_1)
        // acTL's data starts right after its 4-byte type with the frame count.
        assertEquals(3, readInt(png, text.indexOf("acTL") + 4, 4, false))
        // fcTL's data starts with a sequence number; width follows at +4, the delay numerator at
        // +20 and the denominator at +22.
        val fcTL = text.indexOf("fcTL") + 4
        assertEquals(160, readInt(png, fcTL + 4, 4, false))
        // The delay is numerator/denominator seconds, so 20/100 gives 200 ms; the 0.5 tolerance
        // accepts any equivalent fraction.
        assertEquals(200.0, readInt(png, fcTL + 20, 2, false) * 1000.0 / readInt(png, fcTL + 22, 2, false), 0.5)

        activity.clickResultItem(ResultHandler.SHARE_WEBP)
        val (webpType, webpName) = activity.shared()
        assertEquals("image/webp", webpType)
        val webp = File(GifConstants.DIR_WEBP, webpName).readBytes()
        // Each animation frame is one ANMF chunk.
        val anmf = Regex("ANMF").findAll(String(webp, Charsets.ISO_8859_1)).map { it.range.first }.toList()
        assertEquals(3, anmf.size)
        // The payload begins 8 bytes after the tag, past the tag and the size. It holds X and Y in
        // 3 bytes each, then width minus one at +14, height minus one at +17 and the duration in
        // ms at +20.
        assertEquals(160, readInt(webp, anmf[0] + 14, 3, true) + 1)
        assertEquals(200, readInt(webp, anmf[0] + 20, 3, true))
    }

    @Test
    fun zipHoldsTheGifAndIsShared() {
        val activity = launch(config(frames(160, 120, rgb)))
        val gifPath = activity.intent.getStringExtra("extra_gif_path")!!
        activity.clickResultItem(ResultHandler.ZIP)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The archive is expected beside the GIF, its path made from the GIF path through clipLast
        // with zip appended.
        val zip = File(gifPath.clipLast() + "zip")
        waitFor("the zip is shared") { shadowOf(activity).peekNextStartedActivity() != null }
        ZipFile(zip).use { z ->
            val entry = z.entries().toList().single()
            // The entry is copied to a file because GifDrawable is opened here from a File.
            val copy = File(albumDir.parent, "unzipped.gif").apply { writeBytes(z.getInputStream(entry).readBytes()) }
            assertEquals(3, GifDrawable(copy).numberOfFrames)
        }
        // The share was started only after the archive was written and read back above.
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aZipThatFailsClosesItsLoadingAndTheNextZipIsStillShared() {
        val activity = launch(config(frames(160, 120, rgb)))
        val gif = File(activity.intent.getStringExtra("extra_gif_path")!!)
        // Kept so the GIF can be restored before the second zip.
        val bytes = gif.readBytes()
        fun zip() {
            activity.clickResultItem(ResultHandler.ZIP)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        gif.delete() // the GIF is gone when the zip is asked for
        zip()
        // The compressing pop is a ProgressDialog; it is caught once it is the latest dialog so
        // its closing can be watched.
        waitFor("the compressing pop") { ShadowDialog.getLatestDialog() is android.app.ProgressDialog }
        val loading = ShadowDialog.getLatestDialog()
        waitFor("the failed zip closes its pop") { !loading.isShowing }
        // After the failure, nothing has been shared.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        gif.writeBytes(bytes)
        Thread.sleep(600) // AntiShake: the list's second tap counts after 0.5 s
        zip()
        waitFor("the next zip is shared") { shadowOf(activity).peekNextStartedActivity() != null }
    }

    @Test
    fun theInvitePopAfterAWatermarkedSaveSharesTheInviteLinkToWeChat() {
        PreferencesUtil.saveValue(Constants.KEY_OPENID, "wx-user") // what a login stores
        installWeChat(context) // the SDK hands a request only to an app signed as WeChat
        val activity = launch(config(frames(160, 120, rgb)))
        activity.save()
        // savedGif only waits for the file; the invite pop is expected after a save that kept the
        // watermark.
        savedGif()
        // Exactly one GiveMemberDialog must be attached.
        val pop = activity.supportFragmentManager.fragments.filterIsInstance<GiveMemberDialog>().single().requireView()
        val invite = pop.findViewById<TextView>(R.id.tv_give_member_action)
        assertEquals("点击邀请好友", invite.text.toString())
        invite.performClick()

        // the SDK's request to WeChat: the invite link, with the app's icon (ic_gif_launcher) as its thumb
        val sent = shadowOf(context as Application).nextStartedActivity
        // The SDK starts WeChat's entry activity from the Application context, so the request is
        // read from the Application's shadow.
        assertEquals("com.tencent.mm/com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.component!!.flattenToString())
        // The page URL carries the openid stored above as its open_id parameter.
        assertEquals("http://share.example/free_vip?open_id=wx-user", sent.getStringExtra("_wxwebpageobject_webpageUrl"))
        val thumb = sent.getByteArrayExtra("_wxobject_thumbdata")!!
        // The thumbnail is the launcher icon scaled to 150 px wide.
        assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.size).width)
        // Prefs outlive the test, so the openid is cleared for the next one.
        PreferencesUtil.saveValue(Constants.KEY_OPENID, "")
    }

    @Test
    fun theWatermarkGoesOnlyForAVipOrABoughtCredit() {
        val activity = launch(config(frames(160, 120, rgb)))
        activity.findViewById<View>(R.id.tv_remove_watermark).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // not logged in: asked to log in, nothing removed
        assertTrue(activity.supportFragmentManager.fragments.any { it is LoginInnerLogicDialog })
        assertTrue(album().isEmpty())

        PreferencesUtil.saveValue(Constants.KEY_VIP, true)
        Thread.sleep(600)
        // With VIP set and the AntiShake pause over, the same button saves a clean GIF and
        // replaces the one shown.
        activity.findViewById<View>(R.id.tv_remove_watermark).performClick()
        val clean = savedGif()
        assertTrue(!clean.seekToFrameAndGet(0).cornerDiffers())
        val shown = activity.findViewById<ImageView>(R.id.iv_gif).drawable as GifDrawable
        assertTrue(!shown.seekToFrameAndGet(0).cornerDiffers())
        // The button hides once the watermark is gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_remove_watermark).visibility)

        // a non-VIP with a bought credit makes and saves without it
        PreferencesUtil.saveValue(Constants.KEY_VIP, false)
        // One credit makes launch build the GIF without the watermark from the start, so the
        // button is already hidden on arrival.
        GifApplication.getCommonService().removeWatermarkCount = 1
        val credited = launch(config(frames(160, 120, rgb)))
        assertEquals(View.GONE, credited.findViewById<View>(R.id.tv_remove_watermark).visibility)
        // Second loop tab before saving; only the watermark is checked below.
        credited.tab(R.id.loop_count_segmented, 1)
        credited.save()
        // The VIP's clean save above is album file 1, so this save is file 2.
        assertTrue(!savedGif(2).seekToFrameAndGet(0).cornerDiffers())
    }
}
