/*
 * Shows a finished GIF whose file path arrives in the intent and lets the user export it, either
 * as the whole GIF or as its separate frames, with loop count and one of three ways to shrink it:
 * definition, a target size, or pixel dimensions. The segment views form an observer chain:
 * saveTypeView notifies the save-way, loop, definition, size and pixel views, and saveWaysView
 * notifies the definition, size and pixel views. Their current statuses become GifMakeParams for a
 * GifMaker picked by GifMakerFactory. APNG, WebP, zip and watermark-free remakes go through
 * mPresenter instead. Results come back through onMakeGif, onEncodeWebP and onEncodeApng, which
 * share the file or show a toast. mGifPath and mGifPathMap are shared by every export path and are
 * replaced after a successful watermark removal.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.component.base.BaseActivity
import com.common.component.umeng.UmengEvent
import com.common.component.utils.AntiShake
import com.common.component.utils.FileUtils
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ShareHelper
import com.common.component.utils.ToastUtils
import com.common.component.utils.UiUtils
import com.flyco.tablayout.listener.OnTabSelectListener
import com.peltator.gif.BuildConfig
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.GifLoop
import com.peltator.gif.bean.GifQuality
import com.peltator.gif.bean.LimitPixel
import com.peltator.gif.bean.ResultHandler
import com.peltator.gif.ext.decodeGif
import com.peltator.gif.interfaces.DoShareOrSaveListener
import com.peltator.gif.mvp.contract.GifResultContract
import com.peltator.gif.mvp.presenter.GifResultPresenter
import com.peltator.gif.result.magic.GifDefinitionMaker
import com.peltator.gif.result.magic.GifFrameMarker
import com.peltator.gif.result.magic.GifMakeParams
import com.peltator.gif.result.magic.GifMaker
import com.peltator.gif.result.magic.GifMakerFactory
import com.peltator.gif.result.magic.GifPixelMaker
import com.peltator.gif.result.magic.GifSizeAndPixelMaker
import com.peltator.gif.result.magic.GifSizeMaker
import com.peltator.gif.result.status.SaveTypeStatus
import com.peltator.gif.result.status.SaveWaysStatus
import com.peltator.gif.result.views.DefinitionView
import com.peltator.gif.result.views.LoopCountView
import com.peltator.gif.result.views.PixelView
import com.peltator.gif.result.views.SaveTypeView
import com.peltator.gif.result.views.SaveWaysView
import com.peltator.gif.result.views.SizeView
import com.peltator.gif.ui.adapter.ResultHandlerAdapter
import com.peltator.gif.ui.dialog.BuyTimesSuccessDialog
import com.peltator.gif.ui.dialog.GoodMarkDialog
import com.peltator.gif.ui.dialog.RemoveWatermarkPayDialog
import com.peltator.gif.ui.dialog.ShareWxLimitDialog
import com.peltator.gif.ui.dialog.WatchAdDialog
import com.peltator.gif.utils.ChildrenActivityHelper
import com.peltator.gif.utils.GiveMemberActivityHelper

import java.io.File

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import kotlinx.android.synthetic.main.activity_gif_result.*

import pl.droidsonroids.gif.GifDecoder
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.InputSource

/**
 * Acts as the click listener for the back, download, save and both remove-watermark controls, and
 * as the presenter's view that receives the make and encode callbacks.
 */
class GifResultActivity : BaseActivity(), View.OnClickListener, GifResultContract.View, DoShareOrSaveListener {
    override fun layoutId() = R.layout.activity_gif_result

    /**
     * Backed by mGifConfig, which initView reads from the "extra_gif_config" extra; it is null
     * when that extra is absent.
     */
    override val gifConfig: GifConfig?
        get() = mGifConfig

    private var mGifConfig: GifConfig? = null

    /**
     * Created on first use; initView attaches this activity to it, and onDestroy detaches it and
     * cancels its job.
     */
    private val mPresenter: GifResultPresenter by lazy(GifResultActivityMPresenterClosure2)
    /**
     * Holds the maker from the latest makeResultGif call so onDestroy can detach it.
     */
    private var gifMaker: GifMaker? = null
    /**
     * Key is quality() times loopKey(). It is seeded with the source file under SUPER_DEFINITION
     * times INFINITY and handed to every maker through GifMakeParams.
     */
    private val mGifPathMap: SparseArray<String> = SparseArray()

    /**
     * Length of the longer output side, chosen on the pixel seek bar and turned into both output
     * dimensions by getScaleWidth and getScaleHeight.
     */
    private var mPixelScale = 1.0
    /**
     * Stay 1 when decoding fails in initPixelLayout, which keeps the divisions in getScaleWidth
     * and getScaleHeight away from zero.
     */
    private var mGifWidth = 1
    private var mGifHeight = 1

    private var remakeKey: Int = 0

    /**
     * Set when a share handler starts makeResultGif, so onMakeGif shares the result instead of
     * showing the save toast. It is cleared after the share or on failure.
     */
    internal var onShare: Boolean = false

    override fun initListener() {
        iv_result_back.setOnClickListener(this)
        iv_gif_download.setOnClickListener(this)
        // The text button shows only while the output would still carry a watermark.
        tv_remove_watermark.visibility = if (hasWatermark()) View.VISIBLE else View.GONE
        tv_remove_watermark.setOnClickListener(this)
        tv_save_album.setOnClickListener(this)
    }

    override fun initData() {
        // True when paid removal counts remain at launch. Together with mHasShareOrSave, it
        // decides whether onDestroy consumes one count.
        mHasRemoveWatermark = GifApplication.commonService.removeWatermarkCount > 0
    }

    private var mHasRemoveWatermark = false
    private var mHasShareOrSave = false

    /**
     * The presenter is attached first so later calls can reach it. The path must be read before
     * initGifDrawable and initSegments, because both decode the file at mGifPath.
     */
    override fun initView() {
        mPresenter.attachView(this)

        mGifConfig = intent.getSerializableExtra("extra_gif_config") as GifConfig?
        mGifPath = intent.getStringExtra("extra_gif_path")
        // An empty or missing path shows a toast and closes the screen.
        if (mGifPath.isNullOrEmpty() || File(mGifPath).exists().not()) {
            ToastUtils.showShort(this, R.string.toast_gif_not_exist)
            finish()
        }

        initGifDrawable()

        // Shows how many frames the config lists; the label is visible only in frame mode.
        frame_count.text = getString(R.string.text_frame_count, gifConfig?.listPath?.size)
        initRvResult()
        initSegments()
    }

    /**
     * Shows the GIF looping forever and seeds mGifPathMap with the source path. The icon placement
     * is posted so it runs after layout, when the container has real width and height;
     * addRemoveWatermarkIcon does nothing for zero sizes.
     */
    private fun initGifDrawable() {
        val gifPath = mGifPath
        if (gifPath != null) {
            layout_gif_container.post {
                addRemoveWatermarkIcon(layout_gif_container.width, layout_gif_container.height)
            }
            val gifDrawable = gifPath.decodeGif()
            if (null != gifDrawable) {
                // In android-gif-drawable a loop count of 0 means loop forever.
                gifDrawable.loopCount = 0
                iv_gif.setImageDrawable(gifDrawable)
            }
            mGifDrawable = gifDrawable
            mGifPathMap.put(GifQuality.SUPER_DEFINITION.quality() * GifLoop.INFINITY.loopKey(), gifPath)

        }
    }

    private val saveTypeSegments = listOf(SaveTypeStatus.GIFTYPE.label(), SaveTypeStatus.FRAMETYPE.label())
    private val saveWaySegments = listOf(SaveWaysStatus.DEFINITION, SaveWaysStatus.SIZE, SaveWaysStatus.PIXEL)
    private val loopCountSegments = listOf(
        GifLoop.INFINITY.label(),
        GifLoop.LOOP_1_TIME.label(),
        GifLoop.LOOP_3_TIME.label(),
        GifLoop.LOOP_5_TIME.label()
    )

    private val definitionSegments =
        listOf(
            GifQuality.SUPER_DEFINITION.label(),
            GifQuality.HIGH_DEFINITION.label(),
            GifQuality.STANDARD_DEFINITION.label()
        )
    /**
     * Lazy because getString needs the activity's resources. The list is index-aligned with
     * sizeLists, where index 0 is the custom choice.
     */
    private val sizeSegments by lazy {
        listOf(getString(R.string.str_custom), "1M", "5M", "10M", "20M")
    }
    private val sizeLists = listOf("0", "1", "5", "10", "20")

    private lateinit var saveTypeView: SaveTypeView
    private lateinit var saveWaysView: SaveWaysView
    private lateinit var loopCountView: LoopCountView
    private lateinit var definitionView: DefinitionView
    private lateinit var sizeView: SizeView
    private lateinit var pixelView: PixelView

    /**
     * The order matters: saveTypeView must exist before the other views register on it, and
     * saveWaysView before the definition, size and pixel views observe it.
     */
    private fun initSegments() {
        initSaveTypeSegment()
        initSaveWaySegment()
        initLoopCountSegment()
        initDefinitionSegment()
        initSizeSegment()
        initPixelLayout()
    }

    /**
     * Reads the real frame size with GifDecoder. The seek bar max and start both equal the longer
     * side, so by default the pixel mode keeps the original size.
     */
    private fun initPixelLayout() {
        pixelView = PixelView(seekbar_pixel, pixel_layout)
        saveTypeView.addObserver(pixelView)
        saveWaysView.addObserver(pixelView)
        try {
            val gifFile = File(mGifPath)
            val source = InputSource.FileSource(gifFile)
            val gifDrawableDecoder = GifDecoder(source)
            mGifWidth = gifDrawableDecoder.width
            mGifHeight = gifDrawableDecoder.height
        } catch (e: Exception) {

        }

        // For example, a 400x300 GIF gives max 400 and a label of "400 x 300".
        seekbar_pixel.max = Math.max(mGifWidth, mGifHeight)
        seekbar_pixel.progress = Math.max(mGifWidth, mGifHeight)
        mPixelScale = Math.max(mGifWidth, mGifHeight).toDouble()
        updatePixel(tv_pixel)

        seekbar_pixel.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Each progress value becomes the new longer side, and the label updates
                // immediately.
                mPixelScale = progress.toDouble()
                updatePixel(tv_pixel)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })

        // The minus and plus buttons move one pixel at a time. SeekBar keeps progress within 0 to
        // max, so pressing at either end has no effect.
        reduce_pixel_img.setOnClickListener {
            seekbar_pixel.progress = seekbar_pixel.progress - 1
        }

        add_pixel_img.setOnClickListener {
            seekbar_pixel.progress = seekbar_pixel.progress + 1
        }

    }

    private fun updatePixel(tvPixel: TextView) {
        tvPixel.text = "${getScaleWidth()} x ${getScaleHeight()}"

    }

    /**
     * The longer side takes the scale directly and the shorter side keeps the aspect ratio. For
     * 300x400 with scale 200, width is 200 / 400 * 300 = 150.
     */
    private fun getScaleWidth(): Int {
        return if (mGifWidth >= mGifHeight) {
            mPixelScale.toInt()
        } else {
            (mPixelScale / mGifHeight * mGifWidth).toInt()
        }
    }

    /**
     * Mirrors getScaleWidth. For 400x300 with scale 200, height is 200 * 300 / 400 = 150; a square
     * GIF takes the first branch in both methods.
     */
    private fun getScaleHeight(): Int {
        return if (mGifWidth <= mGifHeight) {
            mPixelScale.toInt()
        } else {
            (mPixelScale * mGifHeight / mGifWidth).toInt()
        }
    }


    /**
     * The size tabs choose a fixed limit, or at index 0 reveal the step seek bar for a custom
     * limit. The view observes both the save type and the save way.
     */
    private fun initSizeSegment() {
        size_segmented.setTabData(sizeSegments.toTypedArray())

        sizeView = SizeView(size_segmented, size_layout)
        saveTypeView.addObserver(sizeView)
        saveWaysView.addObserver(sizeView)
        size_segmented.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // A fixed tab hides the custom controls and takes its limit from sizeLists. For
                // example, tab 2 ("5M") sets mLimitSize to 5, which makers later receive as
                // limitSize 5.0.
                if (position != 0) {
                    step_seek_bar.visibility = View.GONE
                    mb_layout.visibility = View.GONE
                    mLimitSize = sizeLists[position].toInt()
                } else {

                    step_seek_bar.visibility = View.VISIBLE
                    mb_layout.visibility = View.VISIBLE

                }
            }

            override fun onTabReselect(position: Int) {
            }
        })

        step_seek_bar.apply {
            setTickMarkTextArray(arrayOf("1", "2", "3", "4", "5", "8", "10", "15", "20"))
            setOnRangeChangedListener(GifResultActivityInitSizeSegmentClosure2x1(this, this@GifResultActivity))

            // Sets the step seek bar's starting position; its listener is the
            // GifResultActivityInitSizeSegmentClosure2x1 instance set above.
            setProgress(100f)
        }
    }

    /**
     * 限制大小
     */
    internal var mLimitSize = 20

    /**
     * Starts at SUPER_DEFINITION. It reacts to changes in both the save type and the save way.
     */
    private fun initDefinitionSegment() {
        definition_segmented.setTabData(definitionSegments.toTypedArray())
        definitionView = DefinitionView(definition_segmented, definition_layout, GifQuality.SUPER_DEFINITION)
        definitionView.initListener()
        saveTypeView.addObserver(definitionView)
        saveWaysView.addObserver(definitionView)
    }

    /**
     * Starts at INFINITY. Unlike the other option views, it observes only the save type.
     */
    private fun initLoopCountSegment() {
        loop_count_segmented.setTabData(loopCountSegments.toTypedArray())
        loopCountView = LoopCountView(loop_count_segmented, loop_count_layout, GifLoop.INFINITY)
        loopCountView.initListener()
        saveTypeView.addObserver(loopCountView)
    }

    /**
     * Index 2 is PIXEL in saveWaySegments. For non-VIP users the save button text changes there,
     * matching onClick, which sends that case to purchase.
     */
    private fun initSaveWaySegment() {
        save_way_segmented.setTabData(saveWaySegments.map { it.label() }.toTypedArray())
        saveWaysView = SaveWaysView(save_way_segmented, save_way_layout, SaveWaysStatus.DEFINITION)
        saveTypeView.setSaveWayView(saveWaysView)
        saveTypeView.addObserver(saveWaysView)
        save_way_segmented.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // The status is pushed to saveWaysView, which notifies its observers, before the
                // button label is adjusted.
                saveWaysView.setWaysStatus(saveWaySegments[position])
                if (position == 2 && GifApplication.commonService.isVip.not()) {
                    //专业 像素模式保存相册
                    tv_save_album.text = getString(R.string.str_professial)
                } else {
                    tv_save_album.text = getString(R.string.text_save_ablum)
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    /**
     * saveTypeView is created first, since every other option view registers on it. Tab 0 is the
     * whole GIF and shows the handler list; tab 1 is frames and shows the frame count instead.
     */
    private fun initSaveTypeSegment() {
        save_type_segmented.setTabData(saveTypeSegments.toTypedArray())
        saveTypeView = SaveTypeView(save_type_segmented, SaveTypeStatus.GIFTYPE)
        save_type_segmented.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                Log.e("resultdebug", "save type segment")
                if (position == 0) {
                    saveTypeView.setStatus(SaveTypeStatus.GIFTYPE)
                    frame_count.visibility = View.GONE
                    rv_result.visibility = View.VISIBLE
                } else {
                    saveTypeView.setStatus(SaveTypeStatus.FRAMETYPE)
                    frame_count.visibility = View.VISIBLE
                    rv_result.visibility = View.GONE
                }

            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private var mGifPath: String? = null

    /**
     * A horizontal list of every ResultHandler value. Each entry either shares, zips or re-encodes
     * the current GIF.
     */
    private fun initRvResult() {

        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = RecyclerView.HORIZONTAL
        rv_result.layoutManager = mLayoutManager
        rv_result.isNestedScrollingEnabled = false
        rv_result.adapter = ResultHandlerAdapter(ResultHandler.values().toMutableList()).apply {
            setOnItemClickListener { _, view, position ->
                val handlerType = getItem(position)
                when (handlerType) {
                    // These handlers remember the target platform and rebuild the GIF with the
                    // current options. onMakeGif then shares it because onShare is set.
                    ResultHandler.QQ, ResultHandler.SINA, ResultHandler.SHARE_SYSTEM -> {
                        onShare = true
                        sharePlatform = handlerType.sharePlatform()
                        makeResultGif()
                    }

                    // Files of at most 5 * 1024 * 1024 = 5,242,880 bytes, with both sides within
                    // the Pixel_960 limit, are shared as they are. Anything larger opens
                    // ShareWxLimitDialog, whose listener is given this activity and the handler.
                    ResultHandler.WE_CHAT -> {
                        //小于5M和960分辨率，不需要进行二次压缩，否则弹窗提示用户压缩
                        if (File(mGifPath).length() <= 5 * 1024 * 1024
                            && mGifWidth <= LimitPixel.Pixel_960.limitSize()
                            && mGifHeight <= LimitPixel.Pixel_960.limitSize()
                        ) {
                            share(handlerType.sharePlatform(), mGifPath, "image/gif")
                        } else {
                            ShareWxLimitDialog()
                                .setCompressWxGifListenerr(GifResultActivityInitRvResultClosure1x1x2(this@GifResultActivity, handlerType))
                                .setDimAmout(0f)
                                .setAnimStyle(R.style.normalAnimationDialog)
                                .setShowBottom(false)
                                .show(supportFragmentManager)
                        }

                    }

                    // The zip starts only after the non-cancelable notice is acknowledged.
                    ResultHandler.ZIP -> {
                        AlertDialog.Builder(this@GifResultActivity)
                            .setMessage(getString(R.string.text_compress_zip))
                            .setPositiveButton(getString(R.string.text_know)) { _, _ ->
                                mPresenter.startZip(mGifPath)
                            }
                            .setCancelable(false)
                            .show()
                    }

                    // APNG and WebP conversion run in the presenter; the outcome arrives in
                    // onEncodeApng or onEncodeWebP.
                    ResultHandler.SHARE_APNG -> {
                        mGifPath?.let { mPresenter.encodeApng(it) }
                    }
                    ResultHandler.SHARE_WEBP -> {
                        mGifPath?.let { mPresenter.encodeWebP(it) }
                    }

                    else -> Unit
                }

            }
        }

    }

    /**
     * Builds parameters that combine the current size limit with the pixel-scaled dimensions, and
     * runs them through GifSizeAndPixelMaker.
     */
    internal fun compressByWxRequest() {
        val gifMakeParams = GifMakeParams.Builder()
            .loop(loopCountView.loopCountStatus)
            .quality(
                definitionView.definitionStatus
            )
            .gifPath(mGifPath!!)
            .gifPathMap(mGifPathMap)
            .limitSize(mLimitSize.toFloat())
            .gifWidth(getScaleWidth())
            .gifHeight(getScaleHeight())
            .removeWatermark(hasWatermark().not())
            .build()

        GifSizeAndPixelMaker(this@GifResultActivity).makeGif(gifMakeParams)
    }

    /**
     * Places a tappable icon over the shown GIF, next to where the watermark sits. It first works
     * out the GIF's displayed rectangle inside the container, then a watermark box near the
     * bottom-right corner, then positions the icon on a circle around the iv_gif center.
     */
    private fun addRemoveWatermarkIcon(width: Int, height: Int) {
        if (width > 0 && height > 0 && hasWatermark()) {
            // inJustDecodeBounds fills only outWidth and outHeight, so no bitmap memory is
            // allocated. The same options object is reused for the watermark resource and the GIF
            // file.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, R.mipmap.watermark, options)
            val wmWidth = options.outWidth
            val wmHeight = options.outHeight
            val wmRatio = wmWidth.toFloat() / wmHeight

            BitmapFactory.decodeFile(mGifPath, options)
            val decodeWidth = options.outWidth
            var decodeHeight = options.outHeight
            val bitmapRatio = decodeWidth.toFloat() / decodeHeight

            var finalWidth = width
            var finalHeight = height

            // Fits the GIF into the container while keeping its ratio. For example, with a
            // 300x1000 container and a 400x300 GIF (ratio 1.33), the width stays 300, decodeHeight
            // becomes 225, and finalHeight is then clamped to 225.
            if (finalWidth <= decodeWidth) {
                decodeHeight = (finalWidth / bitmapRatio).toInt()
            } else {
                finalWidth = decodeWidth
            }

            if (finalHeight <= decodeHeight) {
                finalWidth = (finalHeight * bitmapRatio).toInt()
            } else {
                finalHeight = decodeHeight
            }
            //圆内切正方形的边长
            val squareSize = Math.min(finalWidth / 4, wmWidth).toFloat()
            //圆心
            val circleCenter = PointF(finalWidth.toFloat() / 2f, finalHeight.toFloat() / 2f)
            //把水印图按比例缩放后，获取到短边的长度，根据该长度确定水印的半径
            val wmSquareAndRadiusSize = (squareSize / wmRatio).toInt().toFloat()
            //右下角坐标
            val squarePoint =
                PointF(
                    finalWidth - squareSize - UiUtils.dp2px(this, 4),
                    finalHeight - wmSquareAndRadiusSize - UiUtils.dp2px(this, 4)
                )

            // Angle between the horizontal and the line from the GIF center to the watermark box
            // corner at squarePoint, which lies 4dp inside the right and bottom edges.
            val atanValue =
                atan(abs(squarePoint.y - circleCenter.y).toDouble() / abs(squarePoint.x - circleCenter.x).toDouble())
            //半径与水平线夹角角度
            val angle = Math.toDegrees(atanValue)
            //半径的长度
            val radiusSize = sqrt((squarePoint.y - circleCenter.y).toDouble().pow(2) + (squarePoint.x - circleCenter.x).toDouble().pow(2))

            BitmapFactory.decodeResource(resources, R.mipmap.ic_remove_watermark, options)
            //计算去除水印按钮距离圆心的偏移
            val constraintRadius =
                radiusSize - UiUtils.dp2px(this, 17) / 2f / sin(atanValue) + wmSquareAndRadiusSize / 3f
            // The icon needs a fixed id so ConstraintSet can refer to it. reloadGif later removes
            // it as the container's second child.
            val removeIcon = ImageView(this)
            removeIcon.id = R.id.iv_remove_watermark
            removeIcon.scaleType = ImageView.ScaleType.CENTER_CROP
            removeIcon.setImageResource(R.mipmap.ic_remove_watermark)
            removeIcon.setOnClickListener(this@GifResultActivity)
            val params = ViewGroup.LayoutParams(UiUtils.dp2px(this, 25), UiUtils.dp2px(this, 25))
            val padding = UiUtils.dp2px(this, 4)
            removeIcon.setPadding(padding, padding, padding, padding)
            cst_layout.addView(removeIcon, params)

            val constraintSet = ConstraintSet()
            constraintSet.clone(cst_layout)
            // ConstraintLayout measures circle angles clockwise from the top, so 90 + angle points
            // right and downward by the angle computed above, toward the watermark.
            constraintSet.constrainCircle(
                R.id.iv_remove_watermark,
                R.id.iv_gif,
                constraintRadius.toInt(),
                (90 + angle).toFloat()
            )
            constraintSet.applyTo(cst_layout)
        }
    }

    /**
     * True only for non-VIP users without any remaining paid removal count. This drives the button
     * visibility, the overlay icon and the removeWatermark flag in every GifMakeParams.
     */
    private fun hasWatermark() = GifApplication.commonService.isVip.not() && GifApplication.commonService.removeWatermarkCount <= 0

    /**
     * On success it hands the WebP file to share, which ignores a null or empty path. On failure
     * it only shows a toast.
     */
    override fun onEncodeWebP(success: Boolean, path: String?) {
        if (success) {
            share(12, path, "image/webp")
        } else {
            ToastUtils.showShort(this, getString(R.string.toast_make_webp_failure))
        }
    }

    /**
     * Same flow as onEncodeWebP, with the PNG MIME type and its own failure message.
     */
    override fun onEncodeApng(success: Boolean, path: String?) {
        if (success) {
            share(12, path, "image/png")
        } else {
            ToastUtils.showShort(this, getString(R.string.toast_make_apng_failure))
        }
    }

    /**
     * A remake is the watermark-free rebuild from removeWaterMark. Any other success is a save or
     * share started by makeResultGif.
     */
    override fun onMakeGif(success: Boolean, path: String?, remake: Boolean, compress: Boolean) {
        if (success) {
            ChildrenActivityHelper.showResultPop(supportFragmentManager, path)
            // After a remake the clean file replaces mGifPath, and the path map is reset to just
            // that file, so later exports start from the version without the watermark.
            if (remake) {
                UmengEvent.onEvent("save_watermark_success")
                mGifPath = path
                mGifPathMap.clear()
                mGifPathMap.put(GifQuality.SUPER_DEFINITION.quality() * GifLoop.INFINITY.loopKey(), path)
                mHasRemoveWatermark = true
                reloadGif(path)
                ToastUtils.showShort(this, getString(R.string.toast_remove_watermark_success))
            } else {
                mHasShareOrSave = true
                // The share branch returns early, which skips the save toast, the remove-watermark
                // pop and the interstitial ad.
                if (onShare) {
                    if (sharePlatform > 0) {
                        share(sharePlatform, path, "image/gif")
                    }
                    onShare = false
                    return
                }

                ToastUtils.showShort(this@GifResultActivity, "${FileUtils.getPrintSize(path)}，${resources.getString(R.string.toast_save_success)}")

                if (hasWatermark()) {
                    GiveMemberActivityHelper.showRemoveWatermarkPop(supportFragmentManager)
                }

                if (BuildConfig.GOOGLE_MARKET) {
                    GifApplication.commonService.showInterstitialAd(this, 0)
                }

            }
        } else {
            if (remake) {
                ToastUtils.showShort(this, getString(R.string.toast_remove_watermark_failure))
            } else {
                ToastUtils.showShort(this, getString(R.string.toast_save_gif_failure))
            }

            // Cleared on failure too, so a later plain save is not treated as a share.
            onShare = false
        }
    }

    /**
     * Swaps in the new drawable and hides both remove-watermark controls; the overlay icon is
     * removed when the container holds two children.
     */
    private fun reloadGif(path: String?) {
        if (cst_layout.childCount == 2) {
            cst_layout.removeViewAt(1)
        }
        if (path != null) {
            val gifDrawable = GifDrawable(File(path))
            gifDrawable.loopCount = 0
            iv_gif.setImageDrawable(gifDrawable)
            mGifDrawable = gifDrawable
        }
        tv_remove_watermark.visibility = View.GONE
    }

    private var mGifDrawable: GifDrawable? = null
    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity = this

    /**
     * The watermark count is consumed before the presenter is detached and the maker and drawable
     * are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        consumeRemoveWatermarkCount()
        mPresenter.detachView()
        mPresenter.job.cancel()
        gifMaker?.detachView()
        mGifDrawable?.recycle()
    }

    override fun onBackPressed() {
        onBack()
    }

    /**
     * Always reports RESULT_OK to the caller, whether the user left by the back button or the back
     * icon.
     */
    private fun onBack() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * -1 means no platform was picked; onMakeGif shares only when this is above 0.
     */
    internal var sharePlatform: Int = -1

    /**
     * Clicks that AntiShake.check flags for the same view id are ignored.
     */
    override fun onClick(v: View) {
        if (AntiShake.check(v.id)) {
            return
        }
        when (v.id) {
            R.id.iv_gif_download -> gotoMainActivity()
            R.id.iv_result_back -> onBack()
            R.id.tv_save_album -> {
                // The pixel save way is reserved for VIP users; others are sent to purchase and
                // nothing is built.
                if (saveWaysView.saveWayStatus == SaveWaysStatus.PIXEL && GifApplication.commonService.isVip.not()) {
                    //专业 像素模式保存相册
                    gotoPurchaseActivity()
                    return
                }
                GifApplication.commonService.showPraisePop(this@GifResultActivity, fullScreen = false)
                UmengEvent.onEvent("op_save_to_photoalbum")
                if (makeResultGif()) {
                    return
                }
            }
            // In GOOGLE_MARKET builds the user chooses between a rewarded ad and purchase. Other
            // builds go straight to the login, count and payment flow in handlerRemoveWatermark.
            R.id.tv_remove_watermark -> {
                if (BuildConfig.GOOGLE_MARKET) {
                    WatchAdDialog.newInstance(
                        confirmLister = {
                            //播放激励视频
                            GifApplication.commonService.showRewardAd(this, GifResultActivityOnClickClosure1x1(this))
                        },
                        cancelLister = {
                            gotoPurchaseActivity()
                        }
                    ).setShowBottom(false)
                        .setAnimStyle(R.style.normalAnimationDialog)
                        .setDimAmout(0.6f)
                        .showAllowingStateLoss(supportFragmentManager)
                } else {
                    UmengEvent.onEvent("click_removewatermark")
                    handlerRemoveWatermark()
                }
            }
            // The overlay icon follows exactly the same flow as the text button above.
            R.id.iv_remove_watermark -> {
                if (BuildConfig.GOOGLE_MARKET) {
                    WatchAdDialog.newInstance(
                        confirmLister = {
                            //播放激励视频
                            GifApplication.commonService.showRewardAd(this, GifResultActivityOnClickClosure1x1(this))
                        },
                        cancelLister = {
                            gotoPurchaseActivity()
                        }
                    ).setShowBottom(false)
                        .setAnimStyle(R.style.normalAnimationDialog)
                        .setDimAmout(0.6f)
                        .showAllowingStateLoss(supportFragmentManager)
                } else {
                    UmengEvent.onEvent("click_removewatermark")
                    handlerRemoveWatermark()
                }
            }
        }
    }


    /**
     * The factory picks a maker from the save type and save way. Frame mode saves listPath
     * directly and returns true. Definition mode needs only loop, quality and the path map; size
     * mode adds the source path and mLimitSize; pixel mode adds the scaled width and height. Those
     * three return false after starting the build.
     */
    private fun makeResultGif(): Boolean {
        var gifMakeParams: GifMakeParams? = null

        gifMaker = GifMakerFactory.createGifMarker(this, saveTypeView.saveTypeStatus, saveWaysView.saveWayStatus)
        val marker = gifMaker
        if (marker is GifFrameMarker) {
            gifConfig?.listPath?.let { gifMaker?.saveFrames(it) }
            return true
        } else if (marker is GifDefinitionMaker) {
            gifMakeParams = GifMakeParams.Builder()
                .loop(loopCountView.loopCountStatus)
                .quality(
                    definitionView.definitionStatus
                )
                .gifPathMap(mGifPathMap)
                .removeWatermark(hasWatermark().not())
                .build()
        } else if (marker is GifSizeMaker) {
            gifMakeParams = GifMakeParams.Builder()
                .loop(loopCountView.loopCountStatus)
                .quality(
                    definitionView.definitionStatus
                )
                .gifPath(mGifPath!!)
                .gifPathMap(mGifPathMap)
                .limitSize(mLimitSize.toFloat())
                .removeWatermark(hasWatermark().not())
                .build()
        } else if (marker is GifPixelMaker) {
            gifMakeParams = GifMakeParams.Builder()
                .loop(loopCountView.loopCountStatus)
                .quality(
                    definitionView.definitionStatus
                )
                .gifPath(mGifPath!!)
                .gifPathMap(mGifPathMap)
                .gifWidth(getScaleWidth())
                .gifHeight(getScaleHeight())
                .removeWatermark(hasWatermark().not())
                .build()
        }

        // Stays null only when the factory returns none of the four maker types, in which case
        // nothing is built.
        if (gifMakeParams != null) {
            gifMaker?.makeGif(gifMakeParams)
        }

        return false
    }

    /**
     * VIP users remake right away. Logged-in users fetch their paid count: a positive count is
     * stored and used, zero opens the payment dialog, and an error message is shown as a toast.
     * Logged-out users log in first, and the method then runs again.
     */
    private fun handlerRemoveWatermark() {
        if (GifApplication.commonService.isVip) {
            removeWaterMark()
        } else if (GifApplication.commonService.isLogin) {
            GifApplication.commonService.getBuyOnceCount({ count: Int ->
                if (count > 0) {
                    GifApplication.commonService.removeWatermarkCount = count
                    removeWaterMark()
                } else {
                    RemoveWatermarkPayDialog.newInstance()
                        .setOnChoosePayTypeListener(GifResultActivityHandlerRemoveWatermarkClosure1x1(this))
                        .setOnDismissListener(DialogInterface.OnDismissListener {
                            UmengEvent.onEvent("save_watermark_close")
                        })
                        .setAnimStyle(R.style.normalAnimationDialog)
                        .setDimAmout(0.6f)
                        .showAllowingStateLoss(supportFragmentManager)
                }
            }, { it: String ->
                ToastUtils.showShort(this@GifResultActivity.applicationContext, it)
            })
        } else {
            //如果未登录，就要先登录
            GifApplication.commonService.login(supportFragmentManager) {
                handlerRemoveWatermark()
            }
        }

    }

    /**
     * After a successful purchase it shows the success dialog, remakes without the watermark,
     * raises the local count by one, and then reloads the count from the service.
     */
    internal fun buyTimes(isWechatPay: Boolean) {
        GifApplication.commonService.buyTimes(
            this,
            isWechatPay
        ) {
            //打开购买成功弹窗
            BuyTimesSuccessDialog.newInstance()
                .setAnimStyle(R.style.normalAnimationDialog)
                .setDimAmout(0.6f)
                .setMargin(56)
                .showAllowingStateLoss(supportFragmentManager)

            //去水印一次
            removeWaterMark()
            //购买次数加1
            GifApplication.commonService.removeWatermarkCount += 1
            //请求次数
            GifApplication.commonService.getBuyOnceCount(
                GifResultActivityBuyTimesClosure1x1,
                GifResultActivityBuyTimesClosure1x2
            )
        }
    }

    /**
     * Marks that the result was shared or saved, which onDestroy needs before it consumes a
     * removal count.
     */
    override fun doShareOrSave() {
        if (GifApplication.commonService.isVip) {
            GoodMarkDialog.show(supportFragmentManager)
        }
        mHasShareOrSave = true
    }

    /**
     * A count is used only by a non-VIP user who had removal counts at launch or removed the
     * watermark here, and who also shared or saved the result.
     */
    private fun consumeRemoveWatermarkCount() {
        if (mHasRemoveWatermark && mHasShareOrSave && GifApplication.commonService.isVip.not()) {
            Log.e("------", "consumeRemoveWatermarkCount")
            GifApplication.commonService.consumeUseCount(GifResultActivityConsumeRemoveWatermarkCountClosure)
        }
    }

    internal fun gotoPurchaseActivity() {
        // Request code 257 is matched in onActivityResult to remake the GIF once the user has
        // become VIP.
        GifApplication.commonService.launchPurchase(this, true, 257)
    }

    private fun gotoMainActivity() {
        startActivity(Intent(this, BottomTabActivity::class.java).also {
            it.putExtra("show_pop_home", true)
        })
    }

    /**
     * Shares the file at the given path through ShareHelper with request code 256.
     */
    override fun share(platform: Int, path: String?, type: String) {
        if (path.isNullOrEmpty()) {
            return
        }

        ShareHelper.getBuilder()
            .from(this)
            .setFileType(type)
            .to(platform)
            .addImageUri(FileUtils.getUriForFile(this, File(path)))
            .launch(256)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also forwarded to the QQ login handler before this activity checks for
        // its own request code.
        GifApplication.commonService.qqLoginOnActivityResult(requestCode, resultCode, data)

        if (requestCode == 257) {
            if (GifApplication.commonService.isVip) {
                //开通VIP，去水印一次
                removeWaterMark()
            }
        }
    }

    /**
     * 移除水印
     */
    internal fun removeWaterMark() {
        // Always remakes at super definition. onMakeGif receives the result with remake set and
        // swaps in the new file.
        mPresenter.makeGifWithoutWatermark(GifQuality.SUPER_DEFINITION)
    }

}
