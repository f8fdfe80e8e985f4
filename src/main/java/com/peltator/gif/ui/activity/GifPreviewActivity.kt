/*
 * Drives the GIF editing screen. Frames come either as a list of image paths or from the
 * presenter's video extraction, and an RxTimer plays them by calling playImageAtIndex on each
 * tick. Each frame is decoded once into an LRU cache, optionally cut by CutParams, then passed
 * through the GPUImage filter, the adjustment and the masonic filters before it is shown under the
 * StickerView. Dialog callbacks update shared fields such as mCanvasType, mGifSpeed, mPlayMode and
 * mMasonicMap, then redraw the still frame if playback is paused. The trim range on
 * track_container decides which frames getGifConfig hands over for drafts and GIF output.
 */
package com.peltator.gif.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.component.base.BaseActivity
import com.common.component.base.BaseDialog
import com.common.component.umeng.UmengEvent
import com.common.component.utils.AntiShake
import com.common.component.utils.BitmapUtils
import com.common.component.utils.MyBitmapFactory
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.app.FlutterChannel
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.CutParams
import com.peltator.gif.bean.EditType
import com.peltator.gif.bean.GestureConfig
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.LimitPixel
import com.peltator.gif.bean.MasonicBean
import com.peltator.gif.bean.MasonicType
import com.peltator.gif.bean.ModifyType
import com.peltator.gif.bean.PlayMode
import com.peltator.gif.bean.StickerDetailBean
import com.peltator.gif.bean.TemplateStickerRecover
import com.peltator.gif.cache.LRULimitedMemoryCache
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.db.BrandBean
import com.peltator.gif.db.bean.ModifyRecover
import com.peltator.gif.ext.ViewAnimationExtFadeOutAnimationClosure
import com.peltator.gif.ext.addGifSticker
import com.peltator.gif.ext.readAssetImage
import com.peltator.gif.ext.recoveryTemplateStickers
import com.peltator.gif.ext.toImage
import com.peltator.gif.filter.GPUImageGaussianBlurPartialFilter
import com.peltator.gif.filter.GPUImageMasonicPartialFilter
import com.peltator.gif.filter.MasonicInterface
import com.peltator.gif.interfaces.CutBitmapListener
import com.peltator.gif.interfaces.SwitchBrandListener
import com.peltator.gif.interfaces.SwitchCanvasListener
import com.peltator.gif.interfaces.SwitchFilterListener
import com.peltator.gif.interfaces.SwitchModifyListener
import com.peltator.gif.interfaces.SwitchPixelLimitListener
import com.peltator.gif.interfaces.SwitchPlayModeListener
import com.peltator.gif.interfaces.SwitchSpeedListener
import com.peltator.gif.interfaces.UpdateGifStickerListener
import com.peltator.gif.interfaces.UpdateGraffitiListener
import com.peltator.gif.interfaces.UpdateMasonicListener
import com.peltator.gif.interfaces.UpdateStaticStickerListener
import com.peltator.gif.mvp.contract.GifPreviewContract
import com.peltator.gif.mvp.presenter.GifPreviewPresenter
import com.peltator.gif.ui.adapter.EditToolsAdapter
import com.peltator.gif.ui.dialog.BrandDialog
import com.peltator.gif.ui.dialog.CanvasDialog
import com.peltator.gif.ui.dialog.CutDialog
import com.peltator.gif.ui.dialog.DrawableStickerDialog
import com.peltator.gif.ui.dialog.EditGuideMaskDialog
import com.peltator.gif.ui.dialog.FiltersDialog
import com.peltator.gif.ui.dialog.GifStickerSpeedDialog
import com.peltator.gif.ui.dialog.GraffitiDialog
import com.peltator.gif.ui.dialog.MasonicDialog
import com.peltator.gif.ui.dialog.ModifyDialog
import com.peltator.gif.ui.dialog.PixelLimitDialog
import com.peltator.gif.ui.dialog.PlayDialog
import com.peltator.gif.ui.dialog.TextStickerDialog
import com.peltator.gif.utils.CanvasBmpUtils
import com.peltator.gif.utils.EventMsg
import com.peltator.gif.utils.GPUImageFilterTools
import com.peltator.gif.utils.Observer
import com.peltator.gif.utils.RxTimer
import com.peltator.gif.utils.SimpleEventBus
import com.peltator.gif.widget.frameTrack.FrameTrackScrollView
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.GifSticker
import com.xiaopo.flying.sticker.MasonicSticker
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker

import io.flutter.embedding.android.FlutterActivity

import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup

import kotlinx.android.synthetic.main.activity_gif_preview.*

import kotlin.math.ceil
import kotlin.math.floor

/**
 * Acts as the presenter's view, the click listener for the title and play controls, and the
 * listener handed to every edit dialog. It is also an Observer registered on SimpleEventBus in
 * initListener and unregistered in onDestroy.
 */
open class GifPreviewActivity : BaseActivity(), GifPreviewContract.View, View.OnClickListener,
    SwitchFilterListener, SwitchSpeedListener, SwitchPlayModeListener, SwitchCanvasListener,
    UpdateStaticStickerListener, CutBitmapListener, SwitchBrandListener, UpdateGraffitiListener,
    SwitchModifyListener, UpdateMasonicListener, UpdateGifStickerListener, Observer {
    /**
     * Created on first use. It is attached in initView and detached in onDestroy.
     */
    private val mPresenter: GifPreviewPresenter by lazy(GifPreviewActivityMPresenterClosure2)

    /**
     * Created in initData. applyGpuImageFilter reads it, so no frame may be filtered before
     * initData has run.
     */
    private lateinit var mGPUImage: GPUImage
    /**
     * Null means no cut. It is set only by onCutBitmap and applied in playImageAtIndex, and only
     * when a frame is not yet in the cache.
     */
    private var mCutParams: CutParams? = null

    /**
     * Frame file paths in forward order. Reverse and two-way orders are derived from it on each
     * getPlayList call, so it must only be replaced through the paths that also reset the track
     * and timer.
     */
    private var mFrameList: ArrayList<String> = ArrayList()
    /**
     * Keyed by frame path. The stored bitmap is the frame after crop, rotate and mirror, so
     * onCutBitmap clears it whenever the cut changes.
     */
    private val mLruLimitedMemoryCache = LRULimitedMemoryCache()

    /**
     * The last unfiltered (but cut) frame sent to the preview. updatePreviewWhenPause filters it
     * again so an edit shows while playback is stopped.
     */
    private var mCurrentCacheBmp: Bitmap? = null

    /**
     * Zero means no filter. Only values above zero add a filter in applyGpuImageFilter.
     */
    private var mSelectedFilterIndex = 0
    private var mCanvasType = CanvasType.RATIO_ORIGINAL
    /**
     * Zero equals Color.TRANSPARENT, which setCanvasBgColor draws with the bg_transparent resource
     * instead of a solid color.
     */
    private var mCanvasBgColor = 0
    private var mCanvasBgBmp: Bitmap? = null
    /**
     * Minus one means no border. Every check below treats only values above zero as a drawable
     * resource id.
     */
    private var mCanvasBorder = -1

    /**
     * True when the screen was opened with a video path. In that case frames arrive later through
     * onExtractFrame.
     */
    private var mIsVideo = false

    /**
     * Taken from the extra_gif_reedit flag in initCanvas and only forwarded into GifConfig.
     */
    private var mKeepOriginalSize = false

    private var mOriginCanvasSize: Pair<Int, Int>? = null  //适应原图的自由比例的宽高
    private var mCurrentCanvasSize: Pair<Int, Int>? = null   //当前设置比例的宽高

    private var mStickerInfoList: ArrayList<TemplateStickerRecover>? = null  //模版
    /**
     * Frame delay in milliseconds. It is also the RxTimer period, and getGifConfig raises it to at
     * least 20 before export.
     */
    private var mGifSpeed = 0
    private var mOriginalSpeed = 0//原始播放速度，第一次解析写入,，用于重置条重置速度

    /**
     * Null until playback is first started. updatePreviewWhenPause treats a null timer the same as
     * a paused one.
     */
    private var mTimer: RxTimer? = null

    /**
     * Compared with the incoming bean in onSwitchBrand to choose between adding a new brand
     * sticker and only changing opacity.
     */
    private var mCurrentBrandBean: BrandBean? = null
    private var mCurrentBrandSticker: Sticker? = null

    private var mPlayMode = PlayMode.FORWARD
    private val mMasonicMap = LinkedHashMap<Long, MasonicInterface>() //用于恢复马赛克/高斯模糊的UI
    private var mVideoUrl = ""

    /**
     * The index last passed to playImageAtIndex. onCutBitmap re-renders this frame after the cut
     * changes.
     */
    private var mCurrentPlayIndex = 0

    /**
     * The current adjustment, or null for none. Its filter is chained after the selected filter in
     * applyGpuImageFilter.
     */
    private var mCurrentModify: ModifyType? = null
    private val mModifyMap = LinkedHashMap<Int, ModifyRecover>() //用于恢复调节效果的UI
    private val mMasonicTypeMaps = LinkedHashMap<Long, MasonicType>() //用于恢复马赛克UI

    /**
     * Tracks one bottom tool dialog at a time. Opening a different tool cancels it first so two
     * panels never stack.
     */
    private var mCurrentDialog: BaseDialog? = null
    /**
     * Kept apart from mCurrentDialog so the masonic tool can test its own dialog. The dismiss
     * listener clears it, which lets showMasonicStickerDialog create a new one.
     */
    private var mMasonicDialog: MasonicDialog? = null
    /**
     * Cleared when the dialog is dismissed. While it shows, clicking another GifSticker retargets
     * it instead of opening a second dialog.
     */
    private var mGifStickerSpeedDialog: GifStickerSpeedDialog? = null

    /**
     * Its limitSize() is both the label in tv_pixel and the last value passed into GifConfig.
     */
    private var mLimitPixel: LimitPixel = LimitPixel.Pixel_960

    override fun layoutId(): Int {
        return R.layout.activity_gif_preview
    }

    /**
     * The event bus is registered before any view listener, so bus messages can already pause or
     * seek the timer once the screen starts.
     */
    override fun initListener() {
        SimpleEventBus.getInstance().register(this)

        iv_back.setOnClickListener(this)
        text_preview_next.setOnClickListener(this)
        iv_play.setOnClickListener(this)
        iv_edit_canvas_text.setOnClickListener(this)
        iv_add_frame.setOnClickListener(this)
        iv_add_album.setOnClickListener(this)
        cl_choose_pixel.setOnClickListener(this)

        initStickerViewListener()

        initTrackContainerListener()

        // Handles replies from the Flutter text page. The arguments must be a map holding
        // fileList, cutSpaceTime and isFirst with these types, or the casts throw. When isFirst is
        // true a new GifSticker is built from the rendered frames. Otherwise the frames replace
        // those of the currently selected GifSticker, and the update is dropped when no GifSticker
        // is selected.
        FlutterChannel.methodChannel.setMethodCallHandler { call, result ->
            if (call.method == "jumpToNative") {
                val map: Map<*, *> = call.arguments as Map<*, *>
                val list = map["fileList"] as List<String>
                val intValue = map["cutSpaceTime"] as Int
                val booleanValue = map["isFirst"] as Boolean
                val currentSticker = sticker_view.currentSticker
                if (booleanValue) {
                    addGifTextSticker(GifConstants.DIR_FLUTTER_TEXT, list, intValue, map)
                } else {
                    if (currentSticker != null && currentSticker is GifSticker) {
                        updateFlutterSticker(currentSticker, list, intValue, map)
                        track_container.updateSticker(currentSticker)
                    }
                }
            }
        }
    }

    /**
     * After a layer change made on the track, the StickerView is only invalidated so it redraws in
     * the new order.
     */
    private fun initTrackContainerListener() {
        track_container.setStickerList(sticker_view.stickers)
        track_container.onStickerLayerChange = {
            sticker_view.invalidate()
        }
        track_container.setOnSeekBarChangeListener(object : FrameTrackScrollView.OnSeekBarChangeListener {
            // Maps the progress to a frame as floor(size × progress), capped at lastIndex. For
            // example, 8 frames at 0.5 give index 4, and at 1.0 they give 8, which is capped to 7.
            // Seeking pauses the timer at that index and shows the play button in its paused
            // state.
            override fun onProgressChanged(progress: Float, fromUser: Boolean) {
                Log.e("------","progress $progress")
                var playList = getPlayList()
                val currentIndex =
                    floor((playList.size * progress)).toInt().coerceAtMost(playList.lastIndex)
                iv_play.isSelected = true
                mTimer?.pause(currentIndex)
                playImageAtIndex(currentIndex, playList)
            }

            // Repeats the same mapping on release so the frame left on screen matches where the
            // finger stopped.
            override fun onStopTrackingTouch(progress: Float) {
                val playList = getPlayList()
                val currentIndex =
                    floor((playList.size * progress)).toInt().coerceAtMost(playList.lastIndex)
                iv_play.isSelected = true
                mTimer?.pause(currentIndex)
                playImageAtIndex(currentIndex, playList)
            }

            override fun onStartTrackingTouch() {
            }

        })
    }

    override fun initData() {
        // A video path only starts extraction. The frame list, canvas and first frame are set
        // later in onExtractFrame once the presenter reports back.
        intent.getStringExtra("extra_video_path")?.apply {
            mVideoUrl = this
            mPresenter.extractFrame(this)
            mIsVideo = true
        }

        intent.getStringArrayListExtra("extra_imgs_path")?.apply {
            mFrameList = this
            mIsVideo = false
            sticker_view.setBackgroundResource(R.mipmap.bg_transparent)
        }

        // A missing extra gives 0, which PlayMode.getPlayMode turns into the starting mode.
        mPlayMode = PlayMode.getPlayMode(intent.getIntExtra("extra_gif_play_mode", 0))

        mStickerInfoList =
            intent.getParcelableArrayListExtra("extra_gif_sticker")

        // Defaults to 1000 ms. mOriginalSpeed keeps this value for resetAllEdit, and GifSticker
        // receives it as the delay shared by gif stickers.
        mGifSpeed = intent.getIntExtra("extra_gif_speed", 1000)
        mOriginalSpeed = mGifSpeed
        GifSticker.updateGifPlayDelay(mGifSpeed)

        mGPUImage = GPUImage(this)

        // Only image input can show a frame now. For video this same sequence runs inside
        // onExtractFrame.
        if (!mIsVideo) {
            //图片切片动画
            track_container.setFrameList(mFrameList)
            track_container.setInitialScaleByFrameCount(mFrameList.size)
            iv_play.isSelected = true
            playImageAtIndex(0, mFrameList)
            showPlayDialog()
            showGuideMask(mFrameList)
        }

        // Runs for video too. There setCanvas returns at once because mFrameList is still empty,
        // and onExtractFrame sets the canvas later.
        initCanvas()

        updateFrameInfo(mGifSpeed)
    }

    override fun initView() {
        UmengEvent.onEvent("view_gif_edit")
        mPresenter.attachView(this)
        initToolsRecyclerView()
        updateLimitPixelView()
    }

    private fun updateLimitPixelView() {
        tv_pixel.text = mLimitPixel.limitSize().toString()
    }

    /**
     * Shown only until EditGuideMaskDialog records it. The sample strip always has four entries
     * cycling through the frames, so [a, b, c] gives a, b, c, a. No frames give an empty strip.
     * The show is posted so the time view has a measured height.
     */
    private fun showGuideMask(frameList: List<String>) {
        if (EditGuideMaskDialog.hasShowGuide()) return
        val timeView = track_container.getChildView().mTimeView
        val fakeFrameList = ArrayList<String>()
        if (frameList.isNotEmpty()) {
            repeat(4) {
                fakeFrameList.add(frameList[it % frameList.size])
            }
        }
        timeView.post {
            EditGuideMaskDialog.show(timeView.measuredHeight, fakeFrameList, supportFragmentManager)
        }

    }

    private fun showPlayDialog() {
        // Measuring with zero specs (UNSPECIFIED) gives ll_tools a measured height before layout,
        // and that height is used as the dialog offset.
        ll_tools.measure(0, 0)
        mCurrentDialog =
            PlayDialog.newInstance(mGifSpeed, mIsVideo, mPlayMode)
                .setSwitchBrandListener(this@GifPreviewActivity)
                .setSwitchPlayModeListener(this@GifPreviewActivity)
                .setShowBottom(true)
                .setOffsetY(ll_tools.measuredHeight)
                .setOutCancel(false)
                .setFocusAble(true)
                .show(supportFragmentManager)
    }

    /**
     * Posted so fl_container has been laid out. A positive height becomes
     * CanvasType.maxAvailableHeight before setCanvas sizes the views. Template stickers are
     * restored on a second post, after sticker_view has its new size, and are spread over the
     * current frame count.
     */
    private fun initCanvas() {
        mKeepOriginalSize = intent.getBooleanExtra("extra_gif_reedit", false)
        fl_container.post {
            if (fl_container.measuredHeight > 0) {
                CanvasType.maxAvailableHeight = fl_container.measuredHeight
            }
            setCanvas(mCanvasType)
            mStickerInfoList?.takeIf { it.isNotEmpty() }?.let {
                sticker_view.post {
                    sticker_view.recoveryTemplateStickers(mFrameList.size, it)
                }
            }
        }
    }

    private fun initStickerViewListener() {
        sticker_view.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            // A new masonic sticker places its filter area at once. The paused preview is redrawn
            // and the track receives the sticker.
            override fun onStickerAdded(sticker: Sticker) {
                sticker_view.showIcons(true)
                updateMasonicPosition(sticker)
                updatePreviewWhenPause()
                track_container.postDelayed(GifPreviewActivityInitStickerViewListenerClosure1x1(this@GifPreviewActivity), 10)
                track_container.updateSticker(sticker)
            }

            // A masonic sticker points the open masonic dialog at its key. A GifSticker either
            // retargets the open speed dialog to itself or opens a new one.
            override fun onStickerClicked(sticker: Sticker) {
                sticker_view.showIcons(true)
                if (sticker is MasonicSticker) {
                    mMasonicDialog?.updateMasonicKey(sticker.filterKey)
                }else if (sticker is GifSticker) {
                    if (mGifStickerSpeedDialog?.isShowing == true) {
                        mGifStickerSpeedDialog?.updateSpeed(sticker.speed)
                        mGifStickerSpeedDialog?.setSwitchGifSpeedListener(
                            GifPreviewActivityInitStickerViewListenerClosure2x1(sticker)
                        )
                    } else {
                        showGifStickerSpeedDialog(sticker)
                    }
                }
            }

            // For a masonic sticker the blur area is cleared, but its filter stays in mMasonicMap.
            // The dialog gets a fresh time-based key so its next change creates a new filter
            // instead of editing the removed one.
            override fun onStickerDeleted(sticker: Sticker) {
                if (sticker is MasonicSticker) {
                    val masonicKey = sticker.filterKey
                    val masonic = mMasonicMap[masonicKey]
                    masonic?.clearBlurArea()
                    updatePreviewWhenPause()
                    mMasonicDialog?.updateMasonicKey(System.currentTimeMillis())
                }else if (sticker is GifSticker) {
                    if (mGifStickerSpeedDialog?.isShowing == true) {
                        mGifStickerSpeedDialog?.dismissAllowingStateLoss()
                    }
                }
                track_container.updateSticker()
            }

            // Dragging a masonic sticker stops playback first, so each move redraws the still
            // preview with the moved blur area.
            override fun onStickerDragging(sticker: Sticker?) {
                pausePreviewMasonic(sticker)
                updateMasonicPosition(sticker)
                updatePreviewWhenPause()
            }

            override fun onStickerDragFinished(sticker: Sticker) {
                sticker_view.showIcons(true)
            }

            // Other track items leave drag state. A null sticker means the touch hit no sticker,
            // so icons hide and the gif speed dialog closes.
            override fun onStickerTouchedDown(sticker: Sticker?,stickerIndex: Int) {
                track_container.setUnDragStateExceptPosition(stickerIndex)
                sticker ?: run {  //当点击外部的时候隐藏icon
                    if (mGifStickerSpeedDialog?.isShowing == true) {
                        mGifStickerSpeedDialog?.dismissAllowingStateLoss()
                    }
                    sticker_view.showIcons(false)
                }
            }

            override fun onStickerZoomFinished(sticker: Sticker) {
            }

            override fun onStickerFlipped(sticker: Sticker) {
            }

            // For a Flutter-made GifSticker, its saved map (or its JSON when no map is kept) is
            // sent to Flutter before the text page opens. The edited result comes back through
            // jumpToNative with isFirst set to false.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                if (sticker is GifSticker) {
                    if(sticker.isFromFlutter){
                        FlutterChannel.sendMethodChannel.send(sticker.getFlutterMap()?: sticker.getFlutterParamsJson())
                        showFlutterTextPage()

                    }
                } else if (sticker is MasonicSticker) {
                    showMasonicStickerDialog()
                }
            }

            override fun onStickerCopied(sticker: Sticker) {

                if (sticker is GifSticker) {
                    copyFlutterGifSticker(sticker)
                } else if (sticker is MasonicSticker) {
                   copyMasonicSticker(sticker)
                }
            }

            override fun onStickerEdit(sticker: Sticker) {
                if (sticker is GifSticker) {
                    if(sticker.isFromFlutter){
                        FlutterChannel.sendMethodChannel.send(sticker.getFlutterMap()?: sticker.getFlutterParamsJson())
                        showFlutterTextPage()
                    }
                }
            }

            override fun onStickerChanged() {
            }
        })
    }

    /**
     * The copy goes through onUpdateMasonic with a new time-based key, so a new filter and a
     * default sticker are built. The position of the source is not copied. Shape and type fall
     * back to 1 when the key has no filter.
     */
    private fun copyMasonicSticker(sticker: Sticker) {
        if(sticker is MasonicSticker){
            val masonicKey = sticker.filterKey
            val masonic = mMasonicMap[masonicKey]
            val newKey = System.currentTimeMillis()
            val masonicType = MasonicType(shape = masonic?.shape ?: 1, type = masonic?.type ?: 1)
            this.onUpdateMasonic(newKey, masonicType)
        }

    }


    /**
     * The copy is bound to the view and started so it animates like the original.
     */
    private fun copyFlutterGifSticker(sticker: GifSticker) {
        val newSticker = sticker.copy()
        sticker_view.addSticker(newSticker as Sticker)
        newSticker.bindStickerView(sticker_view)?.startPlay()
    }

    /**
     * Only masonic stickers pause playback. Other stickers are dragged while frames keep playing.
     */
    private fun pausePreviewMasonic(sticker: Sticker?) {
        sticker ?: return
        (sticker as? MasonicSticker)?.let {
            if (isPlaying()) pausePlay()
        }
    }


    /**
     * The filter receives the whole StickerView size with corners in view pixels, so the blur area
     * is placed relative to the full view. The third and fourth corners are read from indices 6–7
     * and then 4–5 of the point array.
     */
    private fun updateMasonicPosition(sticker: Sticker?) {
        sticker ?: return
        (sticker as? MasonicSticker)?.let {
            Log.e("lei","stickerType is MasonicStic")
            val masonicKey = sticker.filterKey
            val points = sticker_view.getStickerPoints(sticker)
            val rectWidth = sticker_view.width
            val rectHeight = sticker_view.height
            //依次为：左上x y，右上x y，右下x y，左下x y
            val pointList = listOf(
                PointF(points[0], points[1]),
                PointF(points[2], points[3]),
                PointF(points[6], points[7]),
                PointF(points[4], points[5])
            )
            mMasonicMap[masonicKey]?.apply {
                setRectSize(rectWidth, rectHeight)
                setBlurPointList(pointList)
            }

        }
    }

    /**
     * Shows every EditType in a horizontal row. AntiShake checks each item, so quick repeated taps
     * on the same tool are ignored.
     */
    private fun initToolsRecyclerView() {
        val datas = EditType.values().toMutableList()
        val adapter = EditToolsAdapter(datas)
        rv_tools.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_tools.adapter = adapter
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            val item = adapter.getItem(position)
            if (AntiShake.check(item)) return@setOnItemClickListener
            adapter.selectItem(position)
            when (item) {
                EditType.PLAY -> {
                    // Tapping the tool whose dialog is tracked toggles it. Any other tracked
                    // dialog is cancelled before a new play dialog is built.
                    if (mCurrentDialog != null && mCurrentDialog is PlayDialog) {
                        if (isDialogShowing(mCurrentDialog)) mCurrentDialog?.dismissAllowingStateLoss()
                        else mCurrentDialog?.show(supportFragmentManager)
                    } else {
                        mCurrentDialog?.onCancel()
                        mCurrentDialog = null
                        showPlayDialog()
                    }
                }
                EditType.FILTER -> {
                    UmengEvent.onEvent("edit_filter")
                    if (mCurrentDialog != null && mCurrentDialog is FiltersDialog) {
                        if (isDialogShowing(mCurrentDialog)) mCurrentDialog?.dismissAllowingStateLoss()
                        else {
                            mCurrentDialog?.show(supportFragmentManager)
                            toggleShowTitleBar(false)
                        }
                    } else {
                        mCurrentDialog?.onCancel()
                        mCurrentDialog = null
                        toggleShowTitleBar(false)
                        // The first frame feeds the filter dialog, so at least one frame must be
                        // loaded before this tool is used.
                        mCurrentDialog = FiltersDialog.newInstance(mFrameList[0], mSelectedFilterIndex)
                            .setSwitchFilterListener(this@GifPreviewActivity)
                            .setOffsetY(ll_tools.measuredHeight)
                            .setShowBottom(true).setOutCancel(false).setFocusAble(true)
                            .show(supportFragmentManager)
                            .setOnDismissListener {
                                toggleShowTitleBar(true)
                            }
                    }

                }
                // Three tools share CanvasDialog, but the old one is reused only for the same edit
                // type. While it shows, sticker_view's gesture is bound to iv_preview so panning
                // and zooming move the image. The dismiss listener unbinds it.
                EditType.CANVAS,EditType.BG_COLOR,EditType.BORDER -> {
                    UmengEvent.onEvent("edit_canvas")
                    if (mCurrentDialog != null && mCurrentDialog is CanvasDialog && (mCurrentDialog as? CanvasDialog)?.getEditType() == item) {
                        if (isDialogShowing(mCurrentDialog)) mCurrentDialog?.dismissAllowingStateLoss()
                        else {
                            mCurrentDialog?.show(supportFragmentManager)
                            toggleShowTitleBar(false)
                            toggleBindGesture(true)
                        }
                    } else {
                        mCurrentDialog?.onCancel()
                        mCurrentDialog = null
                        mCurrentDialog =
                            CanvasDialog.newInstance(
                                iv_preview,
                                item,
                                mCanvasType,
                                mCanvasBgColor,
                                mCanvasBorder
                            )
                                .setSwitchCanvasListener(this@GifPreviewActivity)
                                .setShowBottom(true)
                                .setOffsetY(ll_tools.measuredHeight)
                                .setOutCancel(false)
                                .setFocusAble(true)
                                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                                .show(supportFragmentManager)
                                .setOnDismissListener {
                                    toggleShowTitleBar(true)
                                    toggleBindGesture(false)
                                }
                        toggleShowTitleBar(false)
                        toggleBindGesture(true)
                    }

                }
                EditType.TEXT -> {
                    UmengEvent.onEvent("edit_text")
                    UmengEvent.onEvent("edit_text_click")
                    mCurrentDialog?.onCancel()
                    mCurrentDialog = null
                    // An empty map asks Flutter for a new text. The result arrives through
                    // jumpToNative with isFirst set to true.
                    val map = LinkedHashMap<Any?, Any?>()
                    FlutterChannel.sendMethodChannel.send(map)
                    showFlutterTextPage()
                }
                EditType.CUT -> {
                    UmengEvent.onEvent("edit_cut")
                    mCurrentDialog?.onCancel()
                    mCurrentDialog = null
                    // Full screen and not tracked in mCurrentDialog. It receives the original
                    // canvas size, the speed, the current cut and the frames, and it reports back
                    // through onCutBitmap.
                    CutDialog.newInstance(
                        mOriginCanvasSize,
                        mGifSpeed.toLong(),
                        mCutParams,
                        mFrameList
                    )
                        .setCutBitmapListener(this@GifPreviewActivity)
                        .setShowBottom(true)
                        .setOutCancel(false)
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .show(supportFragmentManager)
                }
                EditType.STICKER -> {
                    UmengEvent.onEvent("edit_tags_click")
                    mCurrentDialog?.onCancel()
                    mCurrentDialog = null
                    toggleShowTitleBar(false)
                    DrawableStickerDialog.newInstance()
                        .setUpdateStickerListener(this@GifPreviewActivity)
                        .setUpdateGifStickerListener(this@GifPreviewActivity)
                        .setShowBottom(true)
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .setDimAmout(0.6f)
                        .show(supportFragmentManager)
                        .setOnDismissListener {
                            toggleShowTitleBar(true)
                        }
                }
                EditType.GRAFFITI -> {
                    UmengEvent.onEvent("edit_scrawl_click")
                    mCurrentDialog?.onCancel()
                    mCurrentDialog = null
                    GraffitiDialog.newInstance(mCanvasType, mGifSpeed.toLong(), mFrameList)
                        .setUpdateGraffitiListener(this@GifPreviewActivity)
                        .setShowBottom(true)
                        .setOutCancel(false)
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .show(supportFragmentManager)
                }
                EditType.BRAND -> {
                    UmengEvent.onEvent("edit_logo_click")
                    if (mCurrentDialog != null && mCurrentDialog is BrandDialog) {
                        if (isDialogShowing(mCurrentDialog)) mCurrentDialog?.dismissAllowingStateLoss()
                        else {
                            mCurrentDialog?.show(supportFragmentManager)
                            toggleShowTitleBar(false)
                        }
                    } else {
                        mCurrentDialog?.onCancel()
                        mCurrentDialog = null
                        toggleShowTitleBar(false)
                        mCurrentDialog = BrandDialog.newInstance()
                            .setSwitchBrandListener(this@GifPreviewActivity)
                            .setOffsetY(ll_tools.measuredHeight)
                            .setShowBottom(true).setOutCancel(false).setFocusAble(true)
                            .show(supportFragmentManager)
                            .setOnDismissListener {
                                toggleShowTitleBar(true)
                            }
                    }
                }
                // Dismisses rather than cancels the tracked dialog, then asks for confirmation
                // before anything is undone.
                EditType.RESET -> {
                    UmengEvent.onEvent("edit_reset_click")
                    mCurrentDialog?.dismissAllowingStateLoss()
                    mCurrentDialog = null
                    resetAllEdit()
                }
                EditType.MODIFY -> {
                    UmengEvent.onEvent("edit_adjust_click")
                    if (mCurrentDialog != null && mCurrentDialog is ModifyDialog) {
                        if (isDialogShowing(mCurrentDialog)) mCurrentDialog?.dismissAllowingStateLoss()
                        else {
                            mCurrentDialog?.show(supportFragmentManager)
                            toggleShowTitleBar(false)
                        }
                    } else {
                        mCurrentDialog?.onCancel()
                        mCurrentDialog = null
                        toggleShowTitleBar(false)
                        mCurrentDialog = ModifyDialog.newInstance(mCurrentModify)
                            .setSwitchModifyListener(this@GifPreviewActivity)
                            .setOffsetY(ll_tools.measuredHeight)
                            .setShowBottom(true).setOutCancel(false).setFocusAble(true)
                            .show(supportFragmentManager)
                            .setOnDismissListener {
                                toggleShowTitleBar(true)
                            }

                    }

                }
                EditType.MASONIC -> {
                    // Any non-masonic dialog is cancelled first. Then the masonic dialog toggles
                    // based on its own reference.
                    if (mCurrentDialog !is MasonicDialog) {
                        mCurrentDialog?.onCancel()
                        mCurrentDialog = null
                    }
                    if (isDialogShowing(mMasonicDialog)) {
                        mCurrentDialog?.onCancel()
                        mMasonicDialog?.dismissAllowingStateLoss()
                    } else {
                        showMasonicStickerDialog()
                    }
                }
                else -> {
                }
            }
        }

    }

    /**
     * Each step reuses the same callback a dialog would call, so fields, views and preview stay in
     * step. Speed returns to mOriginalSpeed, which restarts playback if it changed. CutParams with
     * a null cutSize makes onCutBitmap recompute the original canvas. The gesture goes back to no
     * offset and scale 1. The canvas switch does nothing if the canvas is already original.
     */
    private fun resetAllEdit() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_restore_cut))
            .setMessage(getString(R.string.dialog_content_restore_cut))
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.text_edit_reset)
            ) { dialogInterface: DialogInterface, i: Int ->
                sticker_view.removeAllStickers()
                mMasonicMap.clear()
                onSwitchFilter(0)
                onSwitchModify(null)
                onSwitchSpeed(mOriginalSpeed)
                onCutBitmap(CutParams(null, null, 0f, false, null))
                onRecoverGesture(GestureConfig(0f, 0f, 1f))
                onSwitchBorder(-1)
                onSwitchBgColor(0)
                onSwitchCanvas(CanvasType.RATIO_ORIGINAL)

            }.setNegativeButton(
                getString(R.string.dialog_btn_cancel)
            ) { dialog, which ->

            }.show()
    }

    /**
     * Makes sure DIR_FLUTTER_TEXT exists before the page opens, because rendered text frames are
     * read from there on return.
     */
    private fun showFlutterTextPage() {
        mCurrentDialog?.dismissAllowingStateLoss()
        mCurrentDialog = null
        initTextImagesDir()
        val build = FlutterActivity
            .withCachedEngine("flutter_font").build(this)
        startActivity(build)
    }

    private fun initTextImagesDir() {
        val dirFlutterText = File(GifConstants.DIR_FLUTTER_TEXT)
        if (!dirFlutterText.exists()) {
            dirFlutterText.mkdirs()
        }

    }

    /**
     * Creates at most one masonic dialog. It receives the selected sticker and the live
     * mMasonicMap, and becomes the tracked dialog as well.
     */
    private fun showMasonicStickerDialog() {
        if (mMasonicDialog == null) {
            toggleShowTitleBar(false)
            val offsetY = ll_tools.measuredHeight
            val dialog = MasonicDialog
                .newInstance(sticker_view.currentSticker,mMasonicMap)
            dialog.setUpdateMasonicListener(this@GifPreviewActivity)
                .setShowBottom(true)
                .setOutCancel(false)
                .setFocusAble(true)
                .setOffsetY(offsetY)
                .show(supportFragmentManager)
                .setOnDismissListener {
                    toggleShowTitleBar(true)
                    mMasonicDialog = null
                }
            mMasonicDialog = dialog
            mCurrentDialog = dialog
        }
    }


    private fun toggleBindGesture(bind: Boolean) {
        if (bind) sticker_view.bindTargetGesture(iv_preview)
        else sticker_view.unBindTargetGesture()
    }

    private fun toggleLockSticker(isLocked: Boolean, invalidate: Boolean) {
        sticker_view.setLocked(isLocked, invalidate)
    }

    /**
     * Made visible first so the slide-in can be seen. After a slide-out it ends INVISIBLE, which
     * keeps its height for the next slide. The offset uses layout_title.height, so the title must
     * already be laid out.
     */
    private fun toggleShowTitleBar(isVisible: Boolean) {
        layout_title.visibility = View.VISIBLE
        val animator: ObjectAnimator
        if (isVisible) {
            animator = ObjectAnimator.ofFloat(
                layout_title,
                "translationY",
                -layout_title.height.toFloat(),
                0f
            )
        } else {
            animator = ObjectAnimator.ofFloat(
                layout_title,
                "translationY",
                0f,
                -layout_title.height.toFloat()
            )
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                layout_title.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}

        })
        animator.setDuration(200)
            .start()
    }

    override fun onClick(v: View) {
        // Repeated taps on the same view id are filtered, so a double tap cannot open two dialogs
        // or start two GIF builds.
        if (AntiShake.check(v.id)) return
        when (v.id) {
            R.id.iv_back -> {
                showQuitDialog()
            }
            R.id.text_preview_next -> {
                makeGif()
            }
            R.id.iv_play -> {
                togglePlay()
            }
            R.id.iv_add_frame, R.id.iv_add_album -> {
                gotoFrameChooseActivity()
            }
            R.id.cl_choose_pixel -> {
                // The arrow turns to 180° while the pixel dialog is open and back to 0° on
                // dismiss. A chosen limit updates mLimitPixel and its label.
                val animator = ObjectAnimator.ofFloat(iv_pixel_arrow, "rotation", 0f, 180f)
                animator.duration = 200;
                animator?.interpolator = AccelerateInterpolator()
                animator?.start()
                animator?.addListener(GifPreviewActivityOnClickInlinedRotateClosure())
                PixelLimitDialog()
                    .setSwitchPixelLimitListener(object : SwitchPixelLimitListener {
                        override fun onSwitchPixelLimit(pixel: LimitPixel) {
                            mLimitPixel = pixel
                            updateLimitPixelView()
                        }
                    })
                    .setOnDismissListener {
                        val animator = ObjectAnimator.ofFloat(iv_pixel_arrow, "rotation", 180f, 0f)
                        animator.duration = 200;
                        animator?.interpolator = AccelerateInterpolator()
                        animator?.start()
                        animator?.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }

                        })
                    }
                    .setOutCancel(false)
                    .setAnimStyle(R.style.normalAnimationDialog)
                    .setSize(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    .show(supportFragmentManager)
            }
            R.id.iv_edit_canvas_text -> {
                // Reopens the text-mask editor seeded with the canvas's current text.
                val textSticker = TextSticker(this@GifPreviewActivity).apply {
                    setText(mCanvasType.getCanvasText())
                }
                showTextMaskDialog(textSticker, mCanvasType)
            }
            else -> {

            }
        }
    }

    /**
     * Builds a ping-pong order without repeating the turn-around frames. [a, b, c] becomes [a, b,
     * c, c, b, a]. Removing index 3 gives [a, b, c, b, a], and removing index 4 gives [a, b, c,
     * b]. Zero or one frame returns mFrameList itself.
     */
    private fun fixTwoWayImageList(): ArrayList<String> {
        val oldSize = mFrameList.size
        if (oldSize <= 1) return mFrameList
        val list = ArrayList<String>()
        list.addAll(mFrameList)
        val reversed = list.reversed()
        list.addAll(reversed)
        list.removeAt(oldSize)
        list.removeAt(oldSize * 2 - 2)
        return list
    }

    private fun resumePlay() {
        mTimer?.resume()
        iv_play.isSelected = false
    }

    private fun pausePlay() {
        mTimer?.pause()
        iv_play.isSelected = true
    }

    private fun isPlaying(): Boolean = mTimer?.isPlaying() == true

    private fun isPause(): Boolean = mTimer?.isPause() == true

    /**
     * The first press builds the timer. Later presses only pause or resume it.
     */
    private fun togglePlay() {
        if (mTimer == null) {
            startPlayFrame()
        } else {
            if (isPause()) resumePlay() else pausePlay()
        }
    }


    /**
     * Both buttons finish the activity. Only the positive one saves a draft first.
     */
    private fun showQuitDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.tip_griff_save))
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                    saveDraftToDb()
                }
            }
            finish()
        }
        builder.setPositiveButton(R.string.text_yes, listener)
        builder.setNegativeButton(R.string.text_no, listener)
        builder.create().show()
    }

    private fun saveDraftToDb() {
        // The container is captured as an image together with the editing state needed to restore
        // the draft.
        mPresenter.saveDraftToDb(
            fl_container.toImage(),
            mIsVideo, mVideoUrl, mCanvasType, mCutParams, getGifConfig(),
            sticker_view.stickers, mModifyMap, mMasonicTypeMaps
        )
    }

    private fun makeGif() {
        // Stickers and the cut go into static GifConfig fields before the presenter builds the
        // GIF. onDestroy clears those stickers.
        GifConfig.listSticker = sticker_view.stickers
        GifConfig.cutParams = mCutParams
        mPresenter.makeGif(mCanvasBgBmp)
    }

    /**
     * Frames and start index come from the trimmed play list. The delay is raised to at least 20
     * ms, and the FIT_CENTER test tells export whether the image was fitted or cropped.
     */
    override fun getGifConfig(): GifConfig {
        val pair = getCutImageList()
        return GifConfig(
            pair.second, pair.first, mPlayMode, mGifSpeed.coerceAtLeast(20),
            mSelectedFilterIndex, mCanvasBgColor, "", mCanvasBorder,
            Pair(sticker_view.width, sticker_view.height),
            GestureConfig(iv_preview.translationX, iv_preview.translationY, iv_preview.scaleX),
            ModifyType.getModifyEffect(mCurrentModify), getMasonicList(), mCanvasType,
            iv_preview.scaleType == ImageView.ScaleType.FIT_CENTER, mKeepOriginalSize, mLimitPixel.limitSize()
        )
    }

    /**
     * Null when there is no masonic filter. Otherwise the packed beans follow the insertion order
     * of mMasonicMap.
     */
    private fun getMasonicList(): ArrayList<MasonicBean>? {
        return if (mMasonicMap.isNotEmpty()) {
            ArrayList<MasonicBean>(mMasonicMap.size).apply {
                val entrySet = mMasonicMap.entries
                for ((key, value) in entrySet) {
                    this.add(value.pack())
                }
            }
        } else null
    }

    /**
     * Returns the start index and the trimmed frames taken from the current play order. With 10
     * frames and a trim of 2 to 6, indices 2 through 6 (five paths) are returned. An empty play
     * list gives (0, empty).
     */
    private fun getCutImageList(): Pair<Int, ArrayList<String>> {
        return getPlayList().takeIf { it.isNotEmpty() }?.let {
            var (startIndex, endIndex) = getFrameDuration(it.size)
            val imgList = ArrayList<String>().apply {
                this.addAll(it.subList(startIndex, endIndex + 1))
            }
            Pair(startIndex, imgList)
        } ?: Pair(0, ArrayList())
    }

    /**
     * The seek bar range is normalized, so the start is floored and the end rounded up, and both
     * are capped at frameCount − 1. With 10 frames, 0.25 and 0.6 give (2, 6), and a maximum of 1.0
     * gives 10, capped to 9. Zero frames give (0, −1).
     */
    private fun getFrameDuration(frameCount: Int): Pair<Int, Int> {
        val seekBar = track_container.getChildView().getMFrameTrackSeekBar()
        val minValue = seekBar.normalizedMinValue
        val maxValue = seekBar.normalizedMaxValue
        val startIndex = (frameCount * minValue).toInt()
        val endIndex = ceil((frameCount * maxValue).toDouble()).toFloat().toInt()
        return Pair(
            startIndex.coerceAtMost(frameCount - 1),
            endIndex.coerceAtMost(frameCount - 1)
        )
    }

    /**
     * The timer is stopped and cleared so no tick calls playImageAtIndex after the views are gone.
     * The static sticker list and the frame cache are released as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        SimpleEventBus.getInstance().unregister(this)
        mTimer?.stop()
        mTimer = null
        GifConfig.clearStickers()
        mPresenter.detachView()
        mCurrentCacheBmp = null
        mLruLimitedMemoryCache.clear()
    }

    /**
     * Dispatches on the numeric origin of the message. The argument casts assume each sender
     * passes Float or Int values as read here.
     */
    override fun update(obj: EventMsg) {
        when (obj.from) {
            256 -> {
                pausePlay()
            }
            257 -> {
                val arg1 = obj.arg1 as Float
                val arg2 = obj.arg2 as Float
                mTimer?.setProgress(arg1, arg2)
            }
            258 -> {
                val arg1 = obj.arg1 as Int
                sticker_view.setCurrentSticker(arg1)
            }

        }
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity {
        return this
    }

    override fun onExtractFrame(success: Boolean, imgsPath: ArrayList<String>?, frameDuration: Int) {
        // Success needs a non-empty list and a positive frame duration. That duration then
        // replaces the speed, the original speed and the gif sticker delay before frames and
        // canvas are set.
        if (success && imgsPath?.isNotEmpty() == true && frameDuration > 0) {
            mGifSpeed = frameDuration
            mOriginalSpeed = frameDuration
            GifSticker.updateGifPlayDelay(frameDuration)
            mFrameList.clear()
            mFrameList.addAll(imgsPath)
            sticker_view.setBackgroundResource(R.mipmap.bg_transparent)
            track_container.setFrameList(mFrameList)
            track_container.setInitialScaleByFrameCount(mFrameList.size)
            iv_play.isSelected = true
            playImageAtIndex(0, mFrameList)
            setCanvas(CanvasType.RATIO_ORIGINAL)
            updateFrameInfo(frameDuration)
            showPlayDialog()
            showGuideMask(mFrameList)
        } else {
            ToastUtils.showShort(this, R.string.toast_extract_frame_failure)
        }
    }

    override fun onFixImgs2TenSize(imgs: List<String>) {

    }

    override fun onExtractProgress(progress: Int) {
        // Reuses the loading dialog to show the extraction percent, for example "42%".
        showLoading("$progress%")
    }

    private fun startPlayFrame() {
        // The timer keeps the list built here. A change of play mode or frames needs a new call,
        // which onSwitchPlayMode, onSwitchSpeed and onActivityResult all make.
        if (mFrameList.isEmpty()) return
        val list = getPlayList()
        mTimer?.stop()
        mTimer = null
        mTimer = RxTimer.Builder().initialDelay(0).period(mGifSpeed).frameCount(list.size).take(Long.MAX_VALUE).unit(
            TimeUnit.MILLISECONDS
        )
            .onEmit { integer ->
                runOnUiThread {
                    // Track progress is index / size, so with 8 frames the fourth tick (index 3)
                    // sets 0.375.
                    track_container.setProgress(integer.toFloat()/list.size)
                }
                playImageAtIndex(integer, list)
            }.build().start()

        iv_play.isSelected = false
    }

    /**
     * May run off the UI thread when called from the timer. Decoding and filtering happen on the
     * calling thread, and view updates are posted through runOnUiThread. Sticker visibility uses
     * the raw index, while the frame uses index modulo size.
     */
    private fun playImageAtIndex(index: Int, imgList: List<String>) {
        if (imgList.isEmpty()) return
        mCurrentPlayIndex = index
        runOnUiThread {
            sticker_view.updateSticksVisibleState(index)
        }
        val imgIndex = index % imgList.size
        if(imgIndex < 0 || imgIndex >= imgList.size) return
        mCurrentCacheBmp = mLruLimitedMemoryCache[imgList[imgIndex]]
        if (mCurrentCacheBmp == null) {
            mCurrentCacheBmp = MyBitmapFactory.decodeFile(imgList[imgIndex])
            mCurrentCacheBmp?.let {
                mLruLimitedMemoryCache.put(imgList[imgIndex], it)
            }
            // The cut is applied only on a cache miss, and the cropped result overwrites the raw
            // entry. Later hits therefore return a frame that is already cut.
            mCutParams?.let { cutParams ->
                mCurrentCacheBmp?.let { cacheBitmap ->
                    //crop
                    BitmapUtils.crop(cacheBitmap, cutParams.cropRectF, cutParams.cutSize
                    )?.let {
                        //rotate
                        BitmapUtils.rotate(it, cutParams.rotateDegree)
                    }?.let {
                        //mirror
                        BitmapUtils.mirror(it, cutParams.isMirror)
                    }?.let {
                        mCurrentCacheBmp = it
                        mLruLimitedMemoryCache.put(imgList[imgIndex], it)
                    }
                }
            }

        }

        // Filters are applied on every call and never cached, so filter, adjustment and masonic
        // changes show without clearing the cache.
        val filteredBitmap = applyGpuImageFilter(mCurrentCacheBmp)

        runOnUiThread {
            filteredBitmap?.let {
                iv_preview.setImageBitmap(it)
            }
        }
    }

    /**
     * Works in two passes. The first runs the selected filter plus the adjustment. The second
     * reuses the same group for the masonic filters only, after placing the frame on a canvas the
     * size of sticker_view with the current pan and zoom. Without any of these edits the input
     * bitmap is returned unchanged.
     */
    private fun applyGpuImageFilter(bmp: Bitmap?): Bitmap? {
        var tempBmp = bmp
        if (mSelectedFilterIndex > 0 || mCurrentModify != null || mMasonicMap.isNotEmpty()) {
            val outFilters = GPUImageFilterGroup()
            if (mSelectedFilterIndex > 0) {
                outFilters.addFilter(GPUImageFilterTools.createFilter(this, mSelectedFilterIndex))
            }
            if (mCurrentModify != null) {
                outFilters.addFilter(mCurrentModify?.filter)
            }
            if (outFilters.filters.isNotEmpty()) {
                mGPUImage.setFilter(outFilters)
                tempBmp = bmp?.let { mGPUImage.getBitmapWithFilterApplied(it, false) } ?: bmp
            }

            if (mMasonicMap.isNotEmpty()) {
                try {
                    // the same group is reused for the partial blur filters
                    outFilters.filters.clear()
                    val entrySet = mMasonicMap.values
                    for (filter in entrySet) {
                        filter.shape = filter.shape
                        if (filter is GPUImageGaussianBlurPartialFilter) {
                            outFilters.addFilter(filter)
                        }
                        if (filter is GPUImageMasonicPartialFilter) {
                            outFilters.addFilter(filter)
                        }
                    }

                    mGPUImage.setFilter(outFilters)
                    val insideBmp = tempBmp

                    insideBmp?.let {
                        // Positions the frame as the user sees it, so blur areas set in view
                        // pixels land on the right part of the image.
                        val bmp = CanvasBmpUtils.fitCanvas(
                            it,
                            mCanvasBgColor,
                            "",
                            Pair(sticker_view.width, sticker_view.height),
                            GestureConfig(
                                iv_preview.translationX,
                                iv_preview.translationY, iv_preview.scaleX
                            )
                        )
                        bmp?.let {
                            mGPUImage.getBitmapWithFilterApplied(it, false)?.let { filtered ->
                                tempBmp = filtered
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

        return tempBmp

    }

    /**
     * While the timer runs, the next tick redraws anyway. Only a missing or paused timer needs a
     * manual refresh from the cached frame.
     */
    private fun updatePreviewWhenPause() {
        if (mTimer == null || isPause()) {
            applyGpuImageFilter(mCurrentCacheBmp)?.let {
                iv_preview.setImageBitmap(it)
            }
        }
    }

    override fun onSwitchFilter(index: Int) {
        mSelectedFilterIndex = index
        updatePreviewWhenPause()
    }

    override fun onSwitchPlayMode(playMode: PlayMode) {
        // A changed mode rebuilds the track strip and restarts the timer with the new order. The
        // mode name then fades out over 1500 ms, and tv_info is cleared and hidden at the end.
        if (mPlayMode != playMode) {
            mPlayMode = playMode
            track_container.setFrameList(getPlayList(),true)
            startPlayFrame()
            updateFrameInfo(mGifSpeed)
            tv_info.text = mPlayMode.text()
            val view: View = tv_info
            if (view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
            }
            val animator = ValueAnimator.ofFloat(1f, 0f)
            animator.duration = 1500
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener(ViewAnimationExtFadeOutAnimationClosure(view))
            animator.start()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    tv_info.text = ""
                    tv_info.visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
        }
    }

    /**
     * Backward and two-way orders are new lists built on each call. Forward returns mFrameList
     * itself.
     */
    private fun getPlayList(): List<String> {
        val list: List<String> = when (mPlayMode) {
            PlayMode.TWO_WAY -> fixTwoWayImageList()
            PlayMode.FORWARD -> mFrameList
            PlayMode.BACKWARD -> mFrameList.reversed()
        }
        return list
    }

    override fun onSwitchSpeed(speed: Int) {
        // The timer restarts only when the speed changes. The speed hint in tv_info is hidden in
        // either case.
        if (mGifSpeed != speed) {
            mGifSpeed = speed
            GifSticker.updateGifPlayDelay(mGifSpeed)
            updateFrameInfo(speed)
            startPlayFrame()
        }
        tv_info.text = ""
        tv_info.visibility = View.GONE
    }

    /**
     * Multiplies the frame count by the delay to get the duration in seconds. With 5 frames at 100
     * ms, forward gives 5 and "0.50", and two-way gives 9 and "0.90".
     */
    private fun updateFrameInfo(frameDuration: Int) {
        val format = DecimalFormat("##0.00")
        val frameCount = if (mPlayMode == PlayMode.TWO_WAY) {
            val i = mFrameList.size * 2 - 1
            i
        } else mFrameList.size
        val time = format.format(frameCount * frameDuration / 1000f)
        tv_picture_info.text = getString(R.string.tv_frame_info, frameCount, time)

    }

    override fun onUpdateSpeed(speed: String, percent: Float, fromUser: Boolean) {
        // The speed text shows only while the user drags, not on programmatic updates.
        if (fromUser) {
            tv_info.visibility = View.VISIBLE
            tv_info.text = speed
        }
    }

    override fun onUpdateTextSticker(textSticker: TextSticker, isAdd: Boolean) {
        textSticker.stickerType = 0

        // A new text sticker spans the current trim range. An edited one only refreshes its track
        // item and redraws.
        if (isAdd) {
            val frameDuration = getFrameDuration(mFrameList.size)
            textSticker.setDuration(frameDuration.first, frameDuration.second)
            sticker_view.addSticker(textSticker, 1)
        } else {
            track_container.updateSticker(textSticker)
            sticker_view.invalidate()
        }
    }

    override fun onAddDrawableSticker(stickerPath: String) {
        // Local stickers are read from assets. Other paths are decoded with a third of the screen
        // width as both size arguments.
        val stickerBmp = if (StickerDetailBean.isLocalSticker(stickerPath))
            readAssetImage(stickerPath) else MyBitmapFactory.decodeFile(
            stickerPath, UiUtils.getScreenWidth(this) / 3,
            UiUtils.getScreenWidth(this) / 3
        )
        val drawableSticker = DrawableSticker(BitmapDrawable(resources, stickerBmp))
        drawableSticker.stickerType = 1
        drawableSticker.stickerPath = stickerPath
        val frameDuration = getFrameDuration(mFrameList.size)
        drawableSticker.setDuration(frameDuration.first, frameDuration.second)

        sticker_view.addSticker(drawableSticker)
    }

    override fun onAddGifSticker(gifFrameFolder: String, frameList: List<String>, frameDuration: Double) {
        // The loading dialog closes in the callback. A resulting GifSticker then offers the speed
        // dialog.
        showLoading("")
        sticker_view.addGifSticker(
            gifFrameFolder, frameList, frameDuration,
            getFrameDuration(mFrameList.size)
        ) { gifSticker ->
            dismissLoading()

            (gifSticker as? GifSticker)?.let {
                showGifStickerSpeedDialog(it)
            }
        }

    }
    /**
    addFromFlutter
     */
    private fun addGifTextSticker(gifFrameFolder: String, frameList: List<String>, speed: Int,flutterMap: Map<*, *>) {
        // Frames that fail to decode are skipped. If none decode, no sticker is added. The sticker
        // keeps the speed sent from Flutter and stores the whole map so a later edit can send it
        // back.
        val drawableList = ArrayList<Drawable>()
        for (path in frameList) {
            val decodeFile = BitmapFactory.decodeFile(path) ?: continue
            val drawable = BitmapDrawable(resources, decodeFile)
            drawableList.add(drawable)
        }
        if(drawableList.isNotEmpty()) {
            val gifSticker = GifSticker(drawableList, speed)
            gifSticker.keepOriginalSpeed = true
            gifSticker.isFromFlutter = true
            gifSticker.setText(flutterMap["editingText"] as String?)
            gifSticker.stickerType = 4
            gifSticker.stickerPath = gifFrameFolder
            gifSticker.setFlutterMap(flutterMap as MutableMap<Any?, Any?>)
            val frameDuration = getFrameDuration(mFrameList.size)
            gifSticker.setDuration(frameDuration.first, frameDuration.second)

            sticker_view.addSticker(gifSticker)

            gifSticker.bindStickerView(sticker_view)?.startPlay()


        }
    }

    /**
     * Only decoded frames and their paths go into the parallel lists passed to restart. When none
     * decode, the sticker is left as it was.
     */
    private fun updateFlutterSticker(gifSticker: GifSticker, frameList: List<String>, speed: Int, flutterMap: Map<*, *>) {
        val drawableList = ArrayList<Drawable>()
        val pathList = ArrayList<String>()
        for (path in frameList) {
            val decodeFile = BitmapFactory.decodeFile(path) ?: continue
            val drawable = BitmapDrawable(resources, decodeFile)
            drawableList.add(drawable)
            pathList.add(path)
        }

        if(drawableList.isNotEmpty()) {
            gifSticker.setText(flutterMap["editingText"] as String?)
            gifSticker.setFlutterMap(flutterMap as MutableMap<Any?, Any?>)
            val frameDuration = getFrameDuration(mFrameList.size)
            gifSticker.setDuration(frameDuration.first, frameDuration.second)
            gifSticker.restart(pathList, drawableList, speed)

        }
    }

    private fun showGifStickerSpeedDialog(gifSticker: GifSticker) {
        // A sticker with zero or one frame has no speed to change, so no dialog is shown.
        if (gifSticker.isEmptyOrSingle()) {
            return
        }

        val dialog = GifStickerSpeedDialog.newInstance(gifSticker.speed)
        dialog.apply {
            setSwitchGifSpeedListener(GifPreviewActivityShowGifStickerSpeedDialogClosure1x1(gifSticker))
            .setOutCancel(false)
            .setFocusAble(true)
            .setShowBottom(true)
            .showAllowingStateLoss(supportFragmentManager)
            .setOnDismissListener {
                mGifStickerSpeedDialog = null
            }
        }
        mGifStickerSpeedDialog = dialog
    }

    override fun onAddGraffitiSticker(graffitiStickerPath: String) {
        // Decoded at a third of the screen width and flagged as graffiti. Like the other stickers,
        // it spans the current trim range.
        val graffitiStickerBmp = MyBitmapFactory.decodeFile(
            graffitiStickerPath, UiUtils.getScreenWidth(
                this
            ) / 3, UiUtils.getScreenWidth(this) / 3
        )
        val drawableSticker = DrawableSticker(BitmapDrawable(resources, graffitiStickerBmp))
        drawableSticker.stickerType = 2
        drawableSticker.stickerPath = graffitiStickerPath
        val frameDuration = getFrameDuration(mFrameList.size)
        drawableSticker.setDuration(frameDuration.first, frameDuration.second)
        drawableSticker.isGraffiti = true
        sticker_view.addSticker(drawableSticker)
    }

    override fun onSwitchCanvas(canvas: CanvasType) {
        // The views are resized at once, then masonic areas are recomputed after layout because
        // their corners depend on the new sticker_view size.
        if (mCanvasType != canvas) {
            mCanvasType = canvas
            setCanvasMask(mCanvasType)
            setCanvas(mCanvasType)
            sticker_view.post {
                val masonicStickers = sticker_view.masonicStickers
                masonicStickers.forEach {
                    updateMasonicPosition(it)
                }
            }
        }
    }

    override fun onSwitchBgColor(bgColor: Int) {
        // A new color drops any background bitmap, so mCanvasBgBmp never outlives a later color
        // choice.
        if (mCanvasBgColor != bgColor) {
            mCanvasBgBmp = null
            mCanvasBgColor = bgColor
            setCanvasBgColor(bgColor)
        }
    }

    override fun onSwitchBgDrawable(bitmap: Bitmap?) {
        mCanvasBgBmp = bitmap

        // A null bitmap restores the stored background color.
        if (bitmap != null) {
            sticker_view.setBackground(BitmapDrawable(bitmap))
        } else {
            setCanvasBgColor(mCanvasBgColor)
        }
    }

    override fun onSwitchBorder(resId: Int) {
        if (mCanvasBorder != resId) {
            mCanvasBorder = resId
            setCanvasBorder(resId)
        }
    }

    override fun onSwitchBrand(brandBean: BrandBean?) {
        // A different bean replaces the brand sticker, while an equal bean only updates opacity
        // and redraws. Null removes the brand sticker and clears both fields.
        if (brandBean != null) {
            if (mCurrentBrandBean != brandBean) {
                mCurrentBrandBean = brandBean
                addBrandSticker(brandBean)
            } else {
                mCurrentBrandBean?.opacity = brandBean.opacity
                mCurrentBrandSticker?.setOpacity(brandBean.opacity)
                sticker_view.invalidate()
            }
        } else {
            sticker_view.removeBrandSticker()
            sticker_view.showIcons(false)
            mCurrentBrandSticker = null
            mCurrentBrandBean = null
        }
    }

    /**
     * mModifyMap keeps the latest progress for each modifyId for drafts. A null modify clears the
     * active adjustment but keeps the entries already recorded.
     */
    override fun onSwitchModify(modify: ModifyType?) {
        mCurrentModify = modify
        modify?.let {
            mModifyMap.put(it.modifyId, ModifyRecover(it.modifyId, it.progress))
        }
        updatePreviewWhenPause()
    }

    override fun onUpdateMasonic(masonicKey: Long, masonicType: MasonicType) {
        // An unknown key builds a filter and a default sticker tied to that key. A known key
        // removes its entry before building a replacement from the old filter, so the key moves to
        // the end of the map's order. The type is recorded for drafts even when no filter is
        // produced.
        val masonic = mMasonicMap[masonicKey]
        if (masonic == null) {
            val masonicInterface = masonicType.getFilter(mMasonicMap)
            if (masonicInterface != null) {
                mMasonicMap[masonicKey] = masonicInterface
                val sticker: Sticker = MasonicSticker.defaultSticker()
                (sticker as? MasonicSticker)?.let {
                    it.setFilterKey(masonicKey)
                    val frameDuration = getFrameDuration(mFrameList.size)
                    sticker.setDuration(frameDuration.first, frameDuration.second)
                    sticker.stickerType = 3
                    sticker_view.addSticker(sticker)
                    sticker_view.showIcons(true)
                }
            }
        } else {
            mMasonicMap.remove(masonicKey)
            val filter = masonicType.getFilter(mMasonicMap, masonic)
            if (filter != null) {
                mMasonicMap[masonicKey] = filter
                updatePreviewWhenPause()
            }

        }
        mMasonicTypeMaps[masonicKey] = masonicType
    }

    override fun onClearMasonic() {
        // Removes every masonic filter together with its stickers, then redraws the preview and
        // the track.
        mMasonicMap.clear()
        sticker_view.removeMasonicSticker()
        sticker_view.showIcons(false)
        updatePreviewWhenPause()
        track_container.updateSticker()
    }

    private fun addBrandSticker(brandBean: BrandBean) {
        // A text brand reuses the bean's own TextSticker when it has one, otherwise it gets white
        // text. An image brand replaces the old sticker only after its bitmap decodes, so a failed
        // decode keeps the previous brand.
        if (brandBean.isText) {
            sticker_view.removeBrandSticker()
            val textSticker = brandBean.textSticker ?: TextSticker(this).apply {
                setText(brandBean.brandContent)
                textColor = Color.WHITE
            }
            textSticker.isBrand = true
            val frameDuration = getFrameDuration(mFrameList.size)
            textSticker.setDuration(frameDuration.first, frameDuration.second)
            textSticker.resizeText()
            textSticker.stickerType = 0
            sticker_view.addSticker(textSticker, 24)
            mCurrentBrandSticker = textSticker
        } else {
            val brandStickerBmp = MyBitmapFactory.decodeFile(
                brandBean.brandContent, UiUtils.getScreenWidth(this) / 3, UiUtils.getScreenWidth(this) / 3
            )
            if (brandStickerBmp != null) {
                sticker_view.removeBrandSticker()
                val drawableSticker = DrawableSticker(BitmapDrawable(resources, brandStickerBmp))
                drawableSticker.stickerType = 1
                drawableSticker.isBrand = true
                val frameDuration = getFrameDuration(mFrameList.size)
                drawableSticker.setDuration(frameDuration.first, frameDuration.second)
                sticker_view.addSticker(drawableSticker, 24)
                mCurrentBrandSticker = drawableSticker
            }
        }
    }

    private fun setCanvasBorder(borderId: Int) {
        // Changing the border also changes the scale type and the inner view sizes, so both are
        // recomputed for the current canvas size.
        if (borderId > 0) {
            fl_sticker_border.background = ContextCompat.getDrawable(this, borderId)
        } else {
            fl_sticker_border.background = null
        }
        updateImageScaleType()
        mCurrentCanvasSize?.let {
            updateViewSize(it.first, it.second)
        }
    }

    private fun setCanvas(canvas: CanvasType) {
        // The presenter computes the canvas size from the frames. The size of the original ratio
        // is remembered separately for the cut dialog and onCutBitmap.
        if (mFrameList.isEmpty()) return
        val canvasSize = mPresenter.getCanvasSize(mFrameList, canvas)
        mCurrentCanvasSize = canvasSize

        val canvasWidth = canvasSize.first
        val canvasHeight = canvasSize.second

        if (canvas == CanvasType.RATIO_ORIGINAL) {
            mOriginCanvasSize = Pair(canvasWidth, canvasHeight)
        }

        Log.e("----","canvasWidth $canvasWidth canvasHeight $canvasHeight")
        updateImageScaleType()
        updateViewSize(canvasWidth, canvasHeight)
    }

    private fun setCanvasMask(canvas: CanvasType) {
        // Shape canvases show iv_mask. The text canvas asks for text first and shows the mask only
        // after text is entered. Every other canvas hides the mask.
        when (canvas) {
            CanvasType.CIRCLE -> {
                iv_mask.visibility = View.VISIBLE
                iv_mask.setShape(1)
                iv_edit_canvas_text.visibility = View.GONE
            }
            CanvasType.TRIANGLE -> {
                iv_mask.visibility = View.VISIBLE
                iv_mask.setShape(3)
                iv_edit_canvas_text.visibility = View.GONE
            }
            CanvasType.HEART -> {
                iv_mask.visibility = View.VISIBLE
                iv_mask.setShape(4)
                iv_edit_canvas_text.visibility = View.GONE
            }
            CanvasType.TEXT -> {
                showTextMaskDialog(null, canvas)
            }
            else -> {
                iv_mask.visibility = View.GONE
                iv_edit_canvas_text.visibility = View.GONE
            }
        }
    }

    private fun showTextMaskDialog(textSticker: TextSticker?, canvas: CanvasType) {
        TextStickerDialog.newInstance(textSticker, TextStickerDialog.ShowType.KEY_BOARD_NO_BAR)
            .setUpdateStickerListener(object : UpdateStaticStickerListener {
                // Empty text is ignored, so cancelling the editor leaves the mask and the canvas
                // text unchanged.
                override fun onUpdateTextSticker(textSticker: TextSticker, isAdd: Boolean) {
                    val text = textSticker.getText()
                    if (text?.isNotEmpty() == true) {
                        iv_mask.setShape(5, text)
                        iv_mask.visibility = View.VISIBLE
                        iv_edit_canvas_text.visibility = View.VISIBLE
                        canvas.setCanvasText(text)
                    }
                }

                override fun onAddDrawableSticker(stickerPath: String) {

                }
            })
            .setShowBottom(true)
            .setOutCancel(false)
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            .show(supportFragmentManager)
    }

    /**
     * With a border, a 10 dp inset is taken off the canvas size. For an original-ratio canvas of
     * 600×400 with 10 dp at 30 px, the sticker and image become 570×380 and the container height
     * shrinks to 410. Other ratios shrink both sides by the inset. Without a border all three
     * views take the canvas size.
     */
    private fun updateViewSize(canvasWidth: Int, canvasHeight: Int) {
        val layoutParamsContainer = fl_sticker_border.layoutParams
        val layoutParamsSticker = sticker_view.layoutParams
        val layoutParamsImg = iv_preview.layoutParams

        layoutParamsContainer.width = canvasWidth
        layoutParamsContainer.height = canvasHeight

        if (mCanvasBorder > 0) {
            val padding10Width = canvasWidth - UiUtils.dp2px(this, 10)
            val padding10Height = canvasHeight - UiUtils.dp2px(this, 10)
            if (mCanvasType == CanvasType.RATIO_ORIGINAL) {
                //描边宽高一个需要留10dp，一个要顶住
                if (canvasWidth > canvasHeight) {
                    layoutParamsSticker.width = padding10Width
                    layoutParamsSticker.height = padding10Width * canvasHeight / canvasWidth

                    layoutParamsImg.width = padding10Width
                    layoutParamsImg.height = padding10Width * canvasHeight / canvasWidth

                    layoutParamsContainer.height =
                        layoutParamsSticker.height + UiUtils.dp2px(this, 10)
                } else {
                    layoutParamsSticker.width = canvasWidth * padding10Height / canvasHeight
                    layoutParamsSticker.height = padding10Height

                    layoutParamsImg.width = canvasWidth * padding10Height / canvasHeight
                    layoutParamsImg.height = padding10Height

                    layoutParamsContainer.width =
                        layoutParamsSticker.width + UiUtils.dp2px(this, 10)
                }
            } else {
                layoutParamsSticker.width = padding10Width
                layoutParamsSticker.height = padding10Height

                layoutParamsImg.width = padding10Width
                layoutParamsImg.height = padding10Height
            }

        } else {
            layoutParamsSticker.width = canvasWidth
            layoutParamsSticker.height = canvasHeight

            layoutParamsImg.width = canvasWidth
            layoutParamsImg.height = canvasHeight
        }
        fl_sticker_border.layoutParams = layoutParamsContainer
        sticker_view.layoutParams = layoutParamsSticker
        iv_preview.layoutParams = layoutParamsImg
    }

    private fun updateImageScaleType() {
        // A border on a non-original ratio, or any shape canvas, crops to fill. Everything else
        // fits the whole frame.
        if ((mCanvasBorder > 0 && mCanvasType != CanvasType.RATIO_ORIGINAL)
            || CanvasType.isShapeStyle(mCanvasType)
        ) {
            iv_preview.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            iv_preview.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    private fun setCanvasBgColor(bgColor: Int) {
        // Transparent uses the bg_transparent resource on both views. Other colors fill the mask
        // through a GradientDrawable.
        if (bgColor == Color.TRANSPARENT) {
            sticker_view.setBackgroundResource(R.mipmap.bg_transparent)
            iv_mask.setImageResource(R.mipmap.bg_transparent)
        } else {
            sticker_view.setBackgroundColor(bgColor)
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(bgColor)
            iv_mask.setImageDrawable(gradientDrawable)
        }
    }

    override fun onRecoverGesture(gestureConfig: GestureConfig) {
        iv_preview.scaleX = gestureConfig.scale
        iv_preview.scaleY = gestureConfig.scale
        iv_preview.translationX = gestureConfig.dx
        iv_preview.translationY = gestureConfig.dy
    }

    /**
     * On an original-ratio canvas that is not square, a crop applied with no pan or zoom resizes
     * the sticker and image views to the crop size rounded up. Null cutSize recomputes the canvas.
     * The cache is then cleared so each frame is cut again, and a paused preview re-renders the
     * current frame.
     */
    override fun onCutBitmap(cutParams: CutParams) {
        if (mCanvasType == CanvasType.RATIO_ORIGINAL) {
            if (mOriginCanvasSize != null) {
                val (first, second) = mOriginCanvasSize!!
                if (first != second) {
                    val imgDx = iv_preview.translationX
                    val imgDy = iv_preview.translationY
                    val scale = iv_preview.scaleX
                    //没有手动调轴或缩放
                    if (imgDx == 0f && imgDy == 0f && scale == 1f && iv_preview.scaleY == 1f && cutParams.cutSize != null && cutParams.cropRectF != null) {
                        val newWidth = (cutParams.cropRectF?.right ?: 0f) - (cutParams.cropRectF?.left ?: 0f)
                        val newHeight = (cutParams.cropRectF?.bottom ?: 0f) - (cutParams.cropRectF?.top ?: 0f)
                        if (newWidth.toInt() > 0 && newHeight.toInt() > 0) {
                            val newStickerWidth = ceil(newWidth.toDouble()).toFloat().toInt()
                            val newStickerHeight = ceil(newHeight.toDouble()).toFloat().toInt()
                            val stickerLp = sticker_view.layoutParams
                            stickerLp.width = newStickerWidth
                            stickerLp.height = newStickerHeight
                            val imageLp = iv_preview.layoutParams
                            imageLp.width = newStickerWidth
                            imageLp.height = newStickerHeight
                        }
                    }
                }
            }
            if (cutParams.cutSize == null) {
                setCanvas(mCanvasType)
            }
        }
        mCutParams = cutParams

        mLruLimitedMemoryCache.clear()

        if (mTimer == null || isPause()) {
            playImageAtIndex(mCurrentPlayIndex, getPlayList())
        }
    }

    private fun gotoFrameChooseActivity() {
        val intent = Intent(this, FrameChooseActivity::class.java)
        intent.putStringArrayListExtra("extra_imgs_path", mFrameList)
        // The request code 256 is matched in onActivityResult to take the edited frame list.
        startActivityForResult(intent, 256)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is also passed to the common service's QQ login handler before the request
        // codes here are checked.
        super.onActivityResult(requestCode, resultCode, data)
        GifApplication.getCommonService().qqLoginOnActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            256 -> {
                val imgsPath = data?.getStringArrayListExtra("extra_imgs_path")
                // New frames rebuild the track and restart playback. Without data the current
                // frames stay.
                if (imgsPath != null) {
                    mFrameList.clear()
                    mFrameList.addAll(imgsPath)
                    track_container.setFrameList(getPlayList(),true)
                    startPlayFrame()
                    updateFrameInfo(mGifSpeed)
                }
            }
           258 -> {
               startPlayFrame()
           }
        }

    }

    private fun isDialogShowing(dialog: BaseDialog?): Boolean {
        return dialog != null && dialog.isShowing
    }

    override fun onBackPressed() {
        // Back goes through the same save-or-quit prompt as the back icon, so it never leaves
        // without asking.
        showQuitDialog()
    }

}
