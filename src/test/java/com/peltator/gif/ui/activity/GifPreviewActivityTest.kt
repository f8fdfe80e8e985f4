/*
 * Runs the GIF editor in Robolectric on a fixed xxhdpi screen and checks each tool by what the GIF
 * made by "next" contains, read back with GifDrawable and sampled pixel by pixel. openEditor,
 * tool, idle and next form the shared path: build the editor from picked PNG frames, tap a tool by
 * its EditType position, let posted work run, then press next and decode the result. Other tests
 * restore drafts through GifRecoverActivity, list them in DraftFragment, or fake the Flutter font
 * page's reply. editorController is kept so that a test can recreate the editor as a rotation
 * would.
 */
package com.peltator.gif.ui.activity

import android.Manifest
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.component.utils.UiUtils
import com.flyco.tablayout.CommonTabLayout
import com.luck.picture.lib.entity.LocalMedia
import com.peltator.gif.R
import com.peltator.gif.app.FlutterChannel
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.EditType
import com.peltator.gif.bean.PlayMode
import com.peltator.gif.bean.StickerDetailBean
import com.peltator.gif.db.bean.GifRecover
import com.peltator.gif.db.bean.StickerRecover
import com.peltator.gif.mvp.model.MainModel
import com.peltator.gif.ui.dialog.DrawableStickerDialog
import com.peltator.gif.ui.dialog.FiltersDialog
import com.peltator.gif.ui.fragment.DraftFragment
import com.peltator.gif.waitFor
import com.peltator.gif.withOpenGlEs2
import com.peltator.user.purchase.PurchaseActivity
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.GifSticker
import com.xiaopo.flying.sticker.StickerView
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import pl.droidsonroids.gif.GifDrawable
import java.io.File

/** The editor opened as the album opens it (MainModel.handleLocalMedia), its tools, "next" and "back". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GifPreviewActivityTest {

    /**
     * Each frame is a 120 × 90 ARGB PNG in the cache dir, a 4:3 picture that the canvas tests fit
     * into other shapes. It is handed over as a LocalMedia with an image/png mime type.
     */
    private fun frame(main: Context, name: String, draw: (Canvas, Int, Int) -> Unit): LocalMedia {
        val bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)
        draw(Canvas(bmp), 120, 90)
        val file = File(main.cacheDir, "$name.png")
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return LocalMedia().apply { path = file.path; mimeType = "image/png" }
    }

    /**
     * Files are named by index (plain_0, plain_1, …), so every call writes over the files an
     * earlier call returned at the same index.
     */
    private fun plain(main: Context, vararg colors: Int) =
        colors.mapIndexed { i, c -> frame(main, "plain_$i") { canvas, _, _ -> canvas.drawColor(c) } }

    private fun openEditor(pick: (Context) -> List<LocalMedia>): GifPreviewActivity {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        val am = main.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The GL ES version and the write permission are set on the home screen before the album
        // hand-off runs.
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MainModel().handleLocalMedia(main, pick(main))
        // The editor is built from the intent that handleLocalMedia started, so it gets exactly
        // the extras the album path puts in.
        editorController = Robolectric.buildActivity(GifPreviewActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        idle()
        return editorController.get()
    }

    /**
     * Set by openEditor; only tests that called it can recreate the editor.
     */
    private lateinit var editorController: ActivityController<GifPreviewActivity>

    private fun idle() {
        // Five passes of 20 ms move the main looper on by 100 ms, running posted tasks and short
        // delays such as the fl_container.post in the draft restore.
        repeat(5) { ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS) }
    }


    /** clicks an edit tool in the editor's tool bar */
    private fun tool(editor: GifPreviewActivity, type: EditType) {
        val adapter = editor.findViewById<RecyclerView>(R.id.rv_tools).adapter as BaseQuickAdapter<*, *>
        // The click position is the tool's index in EditType.values(), so the tool bar has to list
        // the tools in enum order.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, editor.findViewById<RecyclerView>(R.id.rv_tools), EditType.values().indexOf(type))
        idle()
    }

    /** "next": the GIF is made and the result screen opens with it */
    private fun next(editor: GifPreviewActivity): GifDrawable {
        editor.findViewById<View>(R.id.text_preview_next).performClick()
        var started: Intent? = null
        // The GIF is waited for by polling until the editor starts its next activity.
        waitFor("the result screen") { started = shadowOf(editor).nextStartedActivity; started != null }
        assertEquals(GifResultActivity::class.java.name, started!!.component!!.className)
        return GifDrawable(started!!.getStringExtra("extra_gif_path")!!)
    }

    private fun rgb(bmp: Bitmap, x: Int, y: Int) = bmp.getPixel(x, y) or 0xFF000000.toInt()

    /**
     * Each of red, green and blue must differ by less than 40. For example, 0x007AFF against
     * 0x1070E0 differs by 16, 10 and 31, so the two are near.
     */
    private fun near(expected: Int, actual: Int) =
        listOf(16, 8, 0).all { Math.abs((expected shr it and 255) - (actual shr it and 255)) < 40 }

    @Test
    fun aFilterPickedAndCancelledIsNotWhatTheNextConfirmKeeps() {
        val editor = openEditor { plain(it, Color.RED, Color.BLUE) }
        // last() takes the most recently added FiltersDialog among the fragments.
        val filters = { editor.supportFragmentManager.fragments.filterIsInstance<FiltersDialog>().last().requireView() }
        tool(editor, EditType.FILTER)
        val list = filters().findViewById<RecyclerView>(R.id.rv_filters)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list, 1)
        // A tap previews the filter in the config at once, before any confirm.
        assertEquals(1, editor.getGifConfig().filterIndex)
        filters().findViewById<View>(R.id.cv_cancel).performClick()
        idle()
        // Cancel puts back the filter that was kept before the dialog opened.
        assertEquals(0, editor.getGifConfig().filterIndex)
        // opened again (the tool bar takes a tool's second tap after 500 ms), confirmed without a pick:
        // the filter stays the one kept before
        Thread.sleep(600)
        tool(editor, EditType.FILTER)
        filters().findViewById<View>(R.id.cv_confirm).performClick()
        idle()
        assertEquals(0, editor.getGifConfig().filterIndex)
    }

    @Test
    fun theEditorShowsThePickedFramesOneAfterTheOther() {
        val editor = openEditor { plain(it, Color.RED, Color.BLUE) }
        // Samples the middle of the bitmap the preview shows; the plain frames are one colour
        // throughout.
        val shown = { (editor.findViewById<ImageView>(R.id.iv_preview).drawable as BitmapDrawable).bitmap.let { rgb(it, it.width / 2, it.height / 2) } }
        assertEquals(Color.RED, shown())
        // Two frames at the default 1000 ms per frame read as "2.00"; the draft test below gets
        // "1.00" for two frames at 500 ms.
        assertEquals(editor.getString(R.string.tv_frame_info, 2, "2.00"), editor.findViewById<TextView>(R.id.tv_picture_info).text.toString())
        editor.findViewById<View>(R.id.iv_play).performClick()
        waitFor("the second frame") { shown() == Color.BLUE }
    }

    @Test
    fun nextMakesTheGifInThePlayModeAndSpeedChosenAndOpensTheResult() {
        val editor = openEditor { plain(it, Color.RED, Color.GREEN, Color.BLUE) }
        // PlayDialog is found without tapping a tool, so the editor already holds it among its
        // fragments once it is open.
        val play = editor.supportFragmentManager.fragments.first { it.javaClass.simpleName == "PlayDialog" }.requireView()
        val speed = play.findViewById<SeekBar>(R.id.seekbar_speed)
        // Progress 280 is asserted below to give 300 ms per frame; the speed is taken when
        // tracking stops.
        speed.progress = 280
        shadowOf(speed).onSeekBarChangeListener.onStopTrackingTouch(speed)
        // The tab strip is the layout's first child, and its tabs follow PlayMode's order.
        val tabs = play.findViewById<CommonTabLayout>(R.id.tab_play_mode)
        ((tabs.getChildAt(0) as android.view.ViewGroup).getChildAt(PlayMode.TWO_WAY.ordinal)).performClick()
        idle()

        val gif = next(editor)
        // two-way: forward then back without repeating the ends
        assertEquals(4, gif.numberOfFrames)
        val colors = (0 until 4).map { gif.seekToFrameAndGet(it).let { b -> rgb(b, 4, 4) } }
        // The three frames R, G, B become R, G, B, G: neither end is repeated, so the loop
        // restarts at red.
        assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE, Color.GREEN), colors)
        assertEquals(300, gif.getFrameDuration(0))
    }

    @Test
    fun aSquareCanvasMakesASquareGif() {
        val editor = openEditor { plain(it, Color.RED, Color.BLUE) }
        tool(editor, EditType.CANVAS)
        val dialog = editor.supportFragmentManager.fragments.first { it.javaClass.simpleName == "CanvasDialog" }.requireView()
        // The canvas list is the first child of fl_content in CanvasDialog.
        val list = dialog.findViewById<View>(R.id.fl_content).let { (it as android.view.ViewGroup).getChildAt(0) as RecyclerView }
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list, CanvasType.values().indexOf(CanvasType.RATIO_1_1))
        dialog.findViewById<View>(R.id.cv_confirm).performClick()
        idle()

        val gif = next(editor)
        assertEquals(gif.intrinsicWidth, gif.intrinsicHeight)
        // the 4:3 frame is fitted in: bars above and below, the picture in the middle
        val first = gif.seekToFrameAndGet(0)
        assertEquals(Color.RED, rgb(first, first.width / 2, first.height / 2))
        // At y = 2 the pixel lies in the bar above the picture: a 4:3 picture in a square leaves
        // bars of an eighth of the side at the top and the bottom.
        assertTrue(rgb(first, first.width / 2, 2) != Color.RED)
    }

    /** picks item [position] in the canvas tool's dialog of [type] and confirms */
    private fun pickInCanvasDialog(editor: GifPreviewActivity, type: EditType, position: (BaseQuickAdapter<*, *>) -> Int) {
        tool(editor, type)
        val dialog = editor.supportFragmentManager.fragments.first { it.javaClass.simpleName == "CanvasDialog" }.requireView()
        val list = dialog.findViewById<View>(R.id.fl_content).let { (it as android.view.ViewGroup).getChildAt(0) as RecyclerView }
        // The same CanvasDialog serves canvas, background colour and border, each with its own
        // list in fl_content.
        click(list, position(list.adapter as BaseQuickAdapter<*, *>))
        dialog.findViewById<View>(R.id.cv_confirm).performClick()
        idle()
    }

    @Test
    fun aToolDialogOpenWhenTheEditorIsRecreatedClosesAndTheToolOpensAgain() {
        openEditor { plain(it, Color.RED, Color.BLUE) }.let { tool(it, EditType.CANVAS) }
        val editor = editorController.recreate().get() // a rotation
        idle()
        // No CanvasDialog is left among the rebuilt editor's fragments.
        assertTrue(editor.supportFragmentManager.fragments.none { it.javaClass.simpleName == "CanvasDialog" })
        Thread.sleep(600) // AntiShake: the tool bar takes a tool's second tap after 0.5 s
        pickInCanvasDialog(editor, EditType.CANVAS) { CanvasType.values().indexOf(CanvasType.RATIO_1_1) }
        // The fresh dialog still drives the rebuilt editor's config.
        assertEquals(CanvasType.RATIO_1_1, editor.getGifConfig().canvasType)
    }

    @Test
    fun aDraftsGifStickerWhoseFramesNoLongerDecodeIsLeftOut() {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        withOpenGlEs2(main)
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val frames = plain(main, Color.RED, Color.BLUE).mapTo(ArrayList()) { it.path }
        // The sticker's only frame file is not an image, so its GifSticker ends with no frames,
        // and the takeIf on imageList in GifRecoverActivity drops it.
        val dir = File(main.cacheDir, "gif_sticker").apply { mkdirs(); File(this, "0.png").writeText("cut short") }
        // stickerType 4 selects the GIF sticker branch of recoverSticker.
        val draft = GifRecover(headImage = null, titleDate = "", saveDate = "", gifPaths = frames, modifyList = ArrayList(),
            mPlayMode = 0, mGifSpeed = 200, stickers = arrayListOf(StickerRecover(dir.path, 0, 1, stickerType = 4)))
        val recovered = Robolectric.buildActivity(GifRecoverActivity::class.java,
            Intent(main, GifRecoverActivity::class.java).putExtra("transport_draft", draft)).setup().get()
        idle()
        // The draft's mGifSpeed of 200 still reaches the config although the sticker is dropped.
        assertEquals(200, recovered.getGifConfig().period)
        assertTrue(recovered.findViewById<StickerView>(R.id.sticker_view).stickers.isEmpty())
    }

    @Test
    fun aTransparentCanvasStaysTransparentInTheGif() {
        val editor = openEditor { plain(it, Color.RED, Color.BLUE) }
        pickInCanvasDialog(editor, EditType.CANVAS) { CanvasType.values().indexOf(CanvasType.RATIO_1_1) }
        pickInCanvasDialog(editor, EditType.BG_COLOR) { it.data.indexOf(Color.TRANSPARENT) } // 透明背景

        val gif = next(editor)
        // the 4:3 pictures are fitted in: the bars above and below are clear in every frame, the pictures opaque
        listOf(Color.RED, Color.BLUE).forEachIndexed { i, color ->
            val frame = gif.seekToFrameAndGet(i)
            // Alpha is 0 in the bar above the picture in each frame. The middle keeps the exact
            // opaque colour, with alpha included, since getPixel is compared unmasked.
            assertEquals(0, Color.alpha(frame.getPixel(frame.width / 2, 2)))
            assertEquals(color, frame.getPixel(frame.width / 2, frame.height / 2))
        }
    }

    @Test
    fun aBackgroundColourFromTheCanvasListFillsTheBarsOfTheGif() {
        val editor = openEditor { plain(it, Color.RED, Color.RED) }
        // Switches the canvas directly, so there are bars for the colour to fill.
        editor.onSwitchCanvas(CanvasType.RATIO_1_1)
        val blue = Color.parseColor("#007AFF") // one of sticker_color_array
        pickInCanvasDialog(editor, EditType.BG_COLOR) { it.data.indexOf(blue) }

        val first = next(editor).seekToFrameAndGet(0)
        // near rather than equality, since the bar's blue goes through the GIF's palette.
        assertTrue(near(blue, rgb(first, first.width / 2, 2)))
        assertEquals(Color.RED, rgb(first, first.width / 2, first.height / 2))
    }

    @Test
    fun aBorderChosenInTheCanvasToolIsMadeIntoTheGif() {
        val editor = openEditor { plain(it, Color.RED, Color.BLUE) }
        // the 1280 px limit, over the screen's width: the GIF is not scaled down
        editor.findViewById<View>(R.id.cl_choose_pixel).performClick()
        idle()
        val pixels = editor.supportFragmentManager.fragments.first { it.javaClass.simpleName == "PixelLimitDialog" }.requireView()
        // Item 3 is the 1280 px limit named above.
        click(pixels.findViewById(R.id.rv_pixel_limit), 3)
        idle()
        pickInCanvasDialog(editor, EditType.BORDER) { 1 } // ic_boder_0

        val picture = editor.findViewById<StickerView>(R.id.sticker_view)
        // 5 dp at xxhdpi is 15 px, so the GIF should be the picture's width plus 30 px.
        val margin = UiUtils.dp2px(editor, 5) // BitmapUtils.addBgBorderBitmap's
        val gif = next(editor)
        assertEquals(picture.width + 2 * margin, gif.intrinsicWidth)
        // the encoder takes the height from the width by a float ratio: it may round down a pixel
        assertEquals(picture.height + 2 * margin.toDouble(), gif.intrinsicHeight.toDouble(), 1.0)
        val first = gif.seekToFrameAndGet(0)
        assertEquals(Color.RED, rgb(first, first.width / 2, first.height / 2))
        // the margin shows the border's art, which is opaque
        val art = BitmapFactory.decodeResource(editor.resources, R.mipmap.ic_boder_0).let { it.getPixel(it.width / 2, it.height / 2) }
        assertEquals(255, Color.alpha(art))
        // x = 1 lies inside the 15 px border, where the middle colour of the border art is
        // expected.
        assertTrue(near(art, rgb(first, 1, first.height / 2)))
    }

    @Test
    fun rotateLeftAndMirrorTurnTheMadeFrames() {
        // red top-left, green top-right, blue bottom
        val editor = openEditor { ctx ->
            listOf(frame(ctx, "quarters") { c, w, h ->
                c.drawColor(Color.BLUE)
                c.drawRect(0f, 0f, w / 2f, h / 2f, Paint().apply { color = Color.RED })
                c.drawRect(w / 2f, 0f, w.toFloat(), h / 2f, Paint().apply { color = Color.GREEN })
            }, frame(ctx, "second") { c, _, _ -> c.drawColor(Color.BLUE) })
        }
        tool(editor, EditType.CUT)
        val cut = editor.supportFragmentManager.fragments.first { it.javaClass.simpleName == "CutDialog" }.requireView()
        cut.findViewById<View>(R.id.tv_cut_rotate_left).performClick()
        cut.findViewById<View>(R.id.tv_cut_mirror).performClick()
        cut.findViewById<View>(R.id.tv_cut_complete).performClick()
        idle()

        val first = next(editor).seekToFrameAndGet(0)
        // turned a quarter clockwise, then mirrored: red top-left, green bottom-left, blue on the right
        val x = first.width / 2 - first.height / 8
        assertTrue(near(Color.RED, rgb(first, x, first.height / 4)))
        assertTrue(near(Color.GREEN, rgb(first, x, first.height * 3 / 4)))
        assertTrue(near(Color.BLUE, rgb(first, first.width / 2 + first.height / 8, first.height / 4)))
    }

    @Test
    fun textFromTheFontPageIsDrawnIntoTheGif() {
        val editor = openEditor { plain(it, Color.RED, Color.RED) }
        tool(editor, EditType.TEXT)
        // The text tool hands off to a Flutter page instead of opening a dialog.
        assertEquals("io.flutter.embedding.android.FlutterActivity", shadowOf(editor).nextStartedActivity.component!!.className)
        // the font page renders the text as frames and hands them back on the native channel
        val textFrame = File(editor.cacheDir, "text_0.png").apply {
            outputStream().use { Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
                .compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The arguments stand for the font page's reply: the rendered frame files plus
        // cutSpaceTime, isFirst and editingText.
        val args = mapOf("fileList" to listOf(textFrame.path), "cutSpaceTime" to 100, "isFirst" to true, "editingText" to "hi")
        // Delivering on the cached "flutter_font" engine's dart executor makes the call reach the
        // native handler as if Dart had sent it.
        FlutterEngineCache.getInstance().get("flutter_font")!!.dartExecutor
            .deliverFromDart(FlutterChannel.methodChannel.name, MethodCall("jumpToNative", args), null)
        idle()
        val sticker = editor.findViewById<StickerView>(R.id.sticker_view).stickers.single() as GifSticker
        assertTrue(sticker.isFromFlutter)

        val first = next(editor).seekToFrameAndGet(0)
        assertTrue(near(Color.GREEN, rgb(first, first.width / 2, first.height / 2)))
        // (3, 3) lies outside the text frame in the middle, so the red picture shows there.
        assertEquals(Color.RED, rgb(first, 3, 3))
    }

    /** opens the sticker tool and returns the page of the group holding [url] */
    private fun stickerGroup(editor: GifPreviewActivity, url: String): RecyclerView {
        tool(editor, EditType.STICKER)
        val pager = editor.supportFragmentManager.fragments.filterIsInstance<DrawableStickerDialog>().last()
            .requireView().findViewById<ViewPager>(R.id.vp_sticker)
        waitFor("the sticker groups") { pager.adapter!!.count == 3 } // the own stickers, then the server's two groups
        // With ViewPager's default offscreen limit of one, showing page 1 keeps pages 0, 1 and 2
        // attached as children to search.
        pager.currentItem = 1
        idle()
        // Picks the page whose stickers include an originalUrl ending in url; single() fails if no
        // page or several pages do.
        return (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }
            .single { rv -> (rv.adapter as BaseQuickAdapter<*, *>).data.any { (it as StickerDetailBean).originalUrl.endsWith(url) } }
    }

    private fun click(list: RecyclerView, position: Int) =
        (list.adapter as BaseQuickAdapter<*, *>).let { it.getOnItemClickListener()!!.onItemClick(it, list, position) }

    @Test
    fun serverStickersAreDrawnIntoTheGifAndAGroupsLaterOnesAreForVips() {
        val editor = openEditor { plain(it, Color.BLUE, Color.BLUE) }
        val colours = stickerGroup(editor, "red.png")
        click(colours, 1)
        // A tap on the group's second sticker opens the purchase screen instead of adding the
        // sticker.
        assertEquals(PurchaseActivity::class.java.name, shadowOf(editor).nextStartedActivity.component!!.className)

        click(colours, 0)
        val stickers = editor.findViewById<StickerView>(R.id.sticker_view)
        // The sticker only appears once its download is done.
        waitFor("the downloaded sticker") { stickers.stickers.isNotEmpty() }
        val first = next(editor).seekToFrameAndGet(0)
        assertTrue(near(Color.RED, rgb(first, first.width / 2, first.height / 2)))
        // The corner keeps the blue frame, so the red sticker covers the middle but not the whole
        // picture.
        assertEquals(Color.BLUE, rgb(first, 3, 3))

        // a moving sticker comes as a zip of its frames
        click(stickerGroup(editor, "moving.zip"), 0)
        waitFor("the moving sticker") { stickers.stickers.size == 2 }
        // isEmptyOrSingle is false: the unzipped sticker has more than one frame.
        assertFalse((stickers.stickers.last() as GifSticker).isEmptyOrSingle())
    }

    @Test
    fun thePixelLimitCapsTheMadeGif() {
        val editor = openEditor { plain(it, Color.RED, Color.BLUE) }
        // The preview is wider than 320 px, so the limit chosen below has to shrink the output.
        assertTrue(editor.findViewById<StickerView>(R.id.sticker_view).width > 320)
        editor.findViewById<View>(R.id.cl_choose_pixel).performClick()
        idle()
        val dialog = editor.supportFragmentManager.fragments.first { it.javaClass.simpleName == "PixelLimitDialog" }.requireView()
        val list = dialog.findViewById<RecyclerView>(R.id.rv_pixel_limit)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // Item 0 of the pixel list is the 320 limit, as the label then shows.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list, 0)
        idle()
        assertEquals("320", editor.findViewById<TextView>(R.id.tv_pixel).text.toString())

        assertEquals(320, next(editor).intrinsicWidth)
    }

    @Test
    fun resetTakesBackCanvasStickersCutAndSpeed() {
        val editor = openEditor { plain(it, Color.RED, Color.BLUE) }
        editor.onSwitchCanvas(CanvasType.RATIO_1_1)
        editor.onSwitchSpeed(400)
        // A background colour is set too, which the reset is expected to clear back to 0.
        editor.onSwitchBgColor(Color.WHITE)
        editor.onAddDrawableSticker(plain(editor, Color.GREEN).single().path)
        idle()
        assertEquals(1, editor.findViewById<StickerView>(R.id.sticker_view).stickers.size)

        tool(editor, EditType.RESET)
        // Reset asks for confirmation in an AlertDialog, and its positive button carries the reset
        // out.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val config = editor.getGifConfig()
        assertTrue(editor.findViewById<StickerView>(R.id.sticker_view).stickers.isEmpty())
        assertEquals(CanvasType.RATIO_ORIGINAL, config.canvasType)
        // 1000 ms per frame is the speed the editor starts with.
        assertEquals(1000, config.period)
        assertEquals(0, config.canvasColor)
    }

    @Test
    fun backSavesADraftThatTheDraftsListShowsAndReopens() {
        fun keepDraft(back: () -> Unit) {
            // Back asks whether to keep a draft; the positive button keeps it and leaves the
            // editor.
            back()
            ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // a draft with no sticker is listed beside the one with a sticker
        val first = openEditor { plain(it, Color.YELLOW, Color.BLUE) }
        keepDraft { first.findViewById<View>(R.id.iv_back).performClick() }
        val editor = openEditor { plain(it, Color.RED, Color.BLUE) }
        val stickerPath = plain(editor, Color.GREEN).single().path
        editor.onAddDrawableSticker(stickerPath)
        editor.onSwitchSpeed(500)
        editor.onSwitchPlayMode(PlayMode.BACKWARD)
        idle()
        // With BACKWARD the play list is the frames reversed; it is kept so the reopened draft can
        // be compared with it.
        val played = editor.getGifConfig().listPath
        keepDraft { editor.onBackPressed() } // the system back: the title bar's back ignores a second tap within 500 ms
        assertTrue(editor.isFinishing)

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // DraftFragment is hosted alone in a plain activity and reads the drafts the two editors
        // saved.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, DraftFragment.newInstance()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.draft_rv)
        waitFor("the drafts listed") { list.adapter!!.itemCount == 2 }
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // The draft without a sticker keeps stickers null, so a non-null list marks the second
        // editor's draft.
        val withSticker = adapter.data.indexOfFirst { (it as GifRecover).stickers != null }
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list, withSticker)
        val reopen = shadowOf(host).nextStartedActivity
        assertEquals(GifRecoverActivity::class.java.name, reopen.component!!.className)

        val recovered = Robolectric.buildActivity(GifRecoverActivity::class.java, reopen).setup().get()
        idle()
        // Two frames at 500 ms read as "1.00".
        assertEquals(editor.getString(R.string.tv_frame_info, 2, "1.00"), recovered.findViewById<TextView>(R.id.tv_picture_info).text.toString())
        val sticker = recovered.findViewById<StickerView>(R.id.sticker_view).stickers.single() as DrawableSticker
        assertEquals(stickerPath, sticker.stickerPath)
        assertEquals(500, recovered.getGifConfig().period)
        // a backward draft plays backward again, not turned twice
        assertEquals(played, recovered.getGifConfig().listPath)
        // The preview has been drawn from the restored frames.
        assertNotNull((recovered.findViewById<ImageView>(R.id.iv_preview).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun aTextBrandIsKeptAndReplacesTheLastOneAtTheBottomRight() {
        val editor = openEditor { plain(it, Color.RED, Color.BLUE) }
        tool(editor, EditType.BRAND)
        val brand = editor.supportFragmentManager.fragments.first { it.javaClass.simpleName == "BrandDialog" }
        val stickerView = editor.findViewById<StickerView>(R.id.sticker_view)
        listOf("first", "second").forEach { text ->
            brand.requireView().findViewById<View>(R.id.tv_add_text).performClick()
            idle()
            // The text input opens as a child fragment of BrandDialog; the last one is the input
            // just opened.
            val input = brand.childFragmentManager.fragments.last().requireView()
            input.findViewById<TextView>(R.id.et_sticker).text = text
            input.findViewById<View>(R.id.tv_text_complete).performClick()
            idle()
        }
        val only = stickerView.stickers.single() as com.xiaopo.flying.sticker.TextSticker
        assertTrue(only.isBrand)
        assertEquals("second", only.text)
        val points = stickerView.getStickerPoints(only)
        // The first two values of the sticker's points, taken as its first corner's x and y, lie
        // past the middle of both sides, which puts the brand at the bottom right.
        assertTrue(points[0] > stickerView.width / 2f && points[1] > stickerView.height / 2f)
        // Both texts are kept in the brand table although only the second is on screen; the test
        // polls until they are saved.
        waitFor("the brands saved") {
            com.peltator.gif.db.AppDatabase.getInstance(editor).brandDao().queryAll().map { it.brandContent }.sorted() == listOf("first", "second")
        }
    }

    @Test
    fun aGraffitiDrawnOnTheFramesIsMadeIntoTheGif() {
        val editor = openEditor { plain(it, Color.RED, Color.RED) }
        tool(editor, EditType.GRAFFITI)
        val dialog = editor.supportFragmentManager.fragments.first { it.javaClass.simpleName == "GraffitiDialog" }.requireView()
        val pen = dialog.findViewById<SeekBar>(R.id.seekbar_pen_size)
        pen.progress = 100
        // The pen size is taken when tracking stops.
        shadowOf(pen).onSeekBarChangeListener.onStopTrackingTouch(pen)
        val palette = dialog.findViewById<View>(R.id.graffiti_view)
        val y = palette.height / 2f
        // A stroke runs from the left edge to the right across the middle, in 20 steps of a
        // twentieth of the width, 10 ms apart.
        palette.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, y, 0))
        (1..20).forEach {
            palette.dispatchTouchEvent(android.view.MotionEvent.obtain(0, it * 10L, android.view.MotionEvent.ACTION_MOVE, palette.width * it / 20f, y, 0))
        }
        palette.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 300, android.view.MotionEvent.ACTION_UP, palette.width.toFloat(), y, 0))
        dialog.findViewById<View>(R.id.tv_complete).performClick()
        idle()
        assertTrue(editor.findViewById<StickerView>(R.id.sticker_view).stickers.single().isGraffiti)

        // the white pen's line crosses the red frame left of the middle (the watermark sits bottom-right)
        val first = next(editor).seekToFrameAndGet(0)
        // Counts pixels in the left half and the middle rows whose green and blue are both above
        // 150. The red frame has both at 0, so only the white stroke counts.
        val white = (0 until first.width / 2).flatMap { x -> (first.height / 4 until first.height * 3 / 4).map { rgb(first, x, it) } }
            .count { Color.green(it) > 150 && Color.blue(it) > 150 }
        assertTrue("white pixels: $white; palette ${palette.width}x${palette.height}; frame ${first.width}x${first.height}", white > 0)
    }
}
