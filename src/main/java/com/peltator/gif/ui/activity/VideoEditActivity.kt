/*
 * Lets the user pick a span of at most 60 seconds from a video and passes its start and end times
 * to a presenter for cropping. A horizontal thumbnail strip, filled by a background extraction
 * thread through MainHandler, scrolls to move a time window. A range seek bar picks the start and
 * end inside that window. Both controls set mLeftProgress and mRightProgress as absolute
 * milliseconds, each being scrollPos plus a bar value. A muted VideoView plays that span, a
 * runnable checking once a second jumps back to the start at the end, and a ValueAnimator slides a
 * marker across it; while mIsSeeking is true, a finished seek does not restart playback.
 */
package com.peltator.gif.ui.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.component.base.BaseActivity
import com.common.component.utils.AntiShake
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.luck.picture.lib.EditSpacingItemDecoration
import com.luck.picture.lib.ExtractFrameWorkThread
import com.luck.picture.lib.adapter.VideoEditAdapter
import com.luck.picture.lib.tools.ExtractVideoInfoUtil
import com.luck.picture.lib.tools.PictureUtils
import com.luck.picture.lib.tools.UIUtil
import com.luck.picture.lib.tools.VideoEditInfo
import com.peltator.gif.R
import com.peltator.gif.bean.FpsType
import com.peltator.gif.interfaces.SwitchFpsListener
import com.peltator.gif.mvp.contract.VideoEditContract
import com.peltator.gif.mvp.presenter.VideoEditPresenter
import com.peltator.gif.ui.dialog.FpsVideoDialog
import com.peltator.gif.widget.FrameRangeSeekBar
import com.peltator.gif.widget.RangeProgressBar
import kotlinx.android.synthetic.main.activity_video_edit.*

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.min

/**
 * Serves as the View of VideoEditContract: the presenter does the crop and reports back through
 * onCropSuccess or onCropFailure, and drives the progress dialog through showLoading and
 * dismissLoading.
 */
class VideoEditActivity : BaseActivity(), VideoEditContract.View, View.OnClickListener {

    private val tag = "VideoEditActivity"
    /**
     * Created on first use; initView attaches this activity to it and onDestroy detaches it.
     */
    private val mPresenter: VideoEditPresenter by lazy(VideoEditActivityMPresenterClosure2)
    private lateinit var videoEditAdapter: VideoEditAdapter

    private lateinit var mRangeSeekbar: FrameRangeSeekBar
    private var mVideoPath: String? = null
    private var animator: ValueAnimator? = null
    /**
     * Total pixel width of the thumbnail strip, one tenth of mMaxWidth per thumbnail.
     */
    private var rangeWidth = 0f
    /**
     * Video milliseconds per strip pixel, used to turn the strip's scroll offset into scrollPos.
     */
    private var averageMsPx = 0f
    /**
     * Pixels per millisecond inside the seek bar window, used to place the moving marker.
     */
    private var averagePxMs = 0f
    private var thumbnailsCount = 0
    private var mExtractFrameWorkThread: ExtractFrameWorkThread? = null
    /**
     * Screen width less 70dp, the width the window of up to MAX_CUT_DURATION is laid over.
     */
    private var mMaxWidth = 0
    private var mVideoDuration = 0L
    //进度条可偏移值

    private var scrollPos = 0L

    //裁剪的时长
    private var mLeftProgress = 0L
    /**
     * Absolute end of the selected span in ms; like mLeftProgress it is rebuilt as scrollPos plus
     * a seek bar value whenever the bar or the strip moves.
     */
    private var mRightProgress = 0L
    /**
     * Read from the intent in initData; picks between returning the cropped path to the caller and
     * opening the preview.
     */
    private var mFromAddFrame = false
    //裁剪的上限
    private var MAX_CUT_DURATION = 60 * 1000L
    /**
     * Thumbnails are written here by the extraction thread and the directory is deleted in
     * onDestroy.
     */
    private var mThumbsFileDirPath: String? = null
    private lateinit var mExtractVideoInfoUtil: ExtractVideoInfoUtil
    /**
     * Set by onScrolled when the last scroll step moved past the touch slop; onScrollStateChanged
     * pauses playback only then.
     */
    private var mIsOverScaledTouchSlop = false
    /**
     * Strip offset at the last scroll step that passed the slop check, so small steps are measured
     * from there.
     */
    private var mLastScrollX = 0
    private var mScaledTouchSlop = 0
    /**
     * Created on the main thread, so the runnable it posts can touch the views.
     */
    private val handler = Handler()

    /**
     * While true, the seek-complete listener in initVideoView does not call videoStart, so seeks
     * made while dragging do not resume playback.
     */
    private var mIsSeeking = false

    /**
     * Re-posts itself every 1000 ms; videoStart clears any pending copy before posting, and
     * videoPause and onDestroy remove it.
     */
    private val run = object : Runnable {
        override fun run() {
            videoProgressUpdate()
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Receives thumbnail results from the extraction thread on the main thread.
     */
    private val mUIHandler: MainHandler = MainHandler(this)

    override fun onCropFailure(err: String) {
        ToastUtils.showShort(this, err)
    }

    /**
     * The trimmed file path is sent back to the caller under the same key it was received with, or
     * opened in GifPreviewActivity when not called for adding frames.
     */
    override fun onCropSuccess(mTrimVideoPath: String, mTrimEndMs: Long) {
        if (mFromAddFrame) {
            val result = Intent()
            result.putExtra("extra_video_path", mTrimVideoPath)
            setResult(Activity.RESULT_OK, result)
            finish()
        } else {
            val intent = Intent(this, GifPreviewActivity::class.java)
            intent.putExtra("extra_video_path", mTrimVideoPath)
            startActivity(intent)
        }
    }

    override fun getCurActivity(): Activity {
        return this
    }

    /**
     * The derived sizes must be set before the init calls below, which read thumbnailsCount,
     * rangeWidth and MAX_CUT_DURATION.
     */
    override fun initView() {
        mPresenter.attachView(this)
        mScaledTouchSlop = ViewConfiguration.get(this).scaledTouchSlop
        mVideoPath = intent.getStringExtra("extra_video_path")
        mExtractVideoInfoUtil = ExtractVideoInfoUtil(this, mVideoPath)
        // Uses the intent's duration, or 10000 ms, when the extractor gives null or a non-numeric
        // length.
        mVideoDuration = mExtractVideoInfoUtil.getVideoLength()?.toLongOrNull()
            ?: intent.getLongExtra("extra_video_duration", 10000)
        // A 120000 ms video is capped to a 60000 ms window; a 30000 ms video keeps 30000.
        MAX_CUT_DURATION = min(mVideoDuration, 60 * 1000L)

        mMaxWidth = UIUtil.getScreenWidth(this) - UIUtil.dip2px(this, 70)
        mRightProgress = MAX_CUT_DURATION
        // mLeftProgress is still 0 here, so with mMaxWidth 1000 and a 60000 ms window this is 1000
        // / 60000 px per ms.
        averagePxMs = (mMaxWidth * 1.0f / (MAX_CUT_DURATION - mLeftProgress))
        // Ten thumbnails per window: 120000 / 60000 * 10 = 20; a video shorter than 60 s gives 10.
        thumbnailsCount = (mVideoDuration * 1.0f / MAX_CUT_DURATION * 10).toInt()
        rangeWidth = mMaxWidth / 10f * thumbnailsCount
        // For 120000 ms and a 2000 px strip, each strip pixel is 60 ms.
        averageMsPx = mVideoDuration / rangeWidth
        initRecyclerView()
        initVideoView()
        initThumbSeekBar()
        initProgressSeekBar()
        setFpsText()
    }

    private fun setFpsText() {
        tv_current_fps.text = FpsType.fps
    }

    private fun initRecyclerView() {
        rv_thumb.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        rv_thumb.addItemDecoration(
            EditSpacingItemDecoration(
                UIUtil.dip2px(this, 35),
                thumbnailsCount
            )
        )
        // Item width is one tenth of mMaxWidth, matching rangeWidth, so ten thumbnails cover one
        // window.
        videoEditAdapter = VideoEditAdapter(
            this,
            (UIUtil.getScreenWidth(this) - UIUtil.dip2px(this, 70)) / 10
        )
        videoEditAdapter.setThumbnailsCount(thumbnailsCount)
        rv_thumb.adapter = videoEditAdapter
        rv_thumb.addOnScrollListener(mOnScrollListener)
    }

    /**
     * Relies on mVideoPath, mVideoDuration and thumbnailsCount set in initView, so it must run
     * after it.
     */
    override fun initData() {
        mFromAddFrame = intent.getBooleanExtra("extra_from_add_frame", false)

        mThumbsFileDirPath = PictureUtils.getSaveEditThumbnailDir(this)
        val width = (UIUtil.getScreenWidth(this) - UIUtil.dip2px(this, 70)) / 10
        val height = UIUtil.dip2px(this, 49)

        // Frames match the adapter item size: width one tenth of screen less 70dp, height 49dp,
        // thumbnailsCount frames across 0 to the full duration.
        mExtractFrameWorkThread = ExtractFrameWorkThread(
            applicationContext, width, height,
            mUIHandler, mVideoPath, mThumbsFileDirPath, 0, mVideoDuration, thumbnailsCount
        )
        mExtractFrameWorkThread?.start()
    }

    /**
     * Does nothing when no path was passed.
     */
    private fun initVideoView() = mVideoPath?.let {

        // 设置播放资源

        video_view.setVideoPath(it)
        // Playback starts muted and looping once the video is prepared.
        video_view.setOnPreparedListener { player ->
            player.setVolume(0F, 0F)
            player.isLooping = true
            // Each finished seek resumes playback unless a drag or scroll has set mIsSeeking.
            player.setOnSeekCompleteListener {
                if (!mIsSeeking)
                    videoStart()
            }
            videoStart()
        }
    }

    /**
     * Reads the current position on each tick of run.
     */
    private fun videoProgressUpdate() = video_view.currentPosition.toLong().let {
        Log.d(tag, "----onProgressUpdate-cp---->>>>>>>$it")
        // At or past the span end, jumps back to mLeftProgress and restarts the marker from the
        // left edge.
        if (it >= mRightProgress) {
            video_view.seekTo(mLeftProgress.toInt())
            img_indicator.clearAnimation()
            animator?.let { a ->
                if (a.isRunning)
                    a.cancel()
            }
            animIndicator()
        }
    }

    private fun videoStart() {
        Log.d(tag, "----videoStart----->>>>>>>")
        video_view.start()
        img_indicator.clearAnimation()
        animator?.let {
            if (it.isRunning)
                it.cancel()
        }
        animIndicator()
        //循环执行，监听视频播放进度
        handler.removeCallbacks(run)
        // Removing first keeps a single polling chain even when videoStart runs again after each
        // seek.
        handler.post(run)
    }


    private fun initThumbSeekBar() {
        mRangeSeekbar = FrameRangeSeekBar(
            this,
            0,
            MAX_CUT_DURATION,
            FrameRangeSeekBar.Indicator.RED
        )
        mRangeSeekbar.run {
            setSelectedMinValue(0L)
            setSelectedMaxValue(MAX_CUT_DURATION)
            // The selection cannot shrink below 1000 ms; notifying while dragging is what delivers
            // ACTION_MOVE updates.
            setMinCutTime(1000L)
            setNotifyWhileDragging(true)
            setOnRangeSeekBarChangeListener(mOnRangeSeekBarChangeListener)
            layout_seekBar.addView(mRangeSeekbar)
        }
    }

    private fun initProgressSeekBar() {
        range_progress.initValues(0F, MAX_CUT_DURATION, mVideoDuration, rangeWidth)
        // The bar reports a seek position, where it sits, a scroll distance and whether it is
        // still seeking; the thumbnail strip follows only while seeking.
        range_progress.setSeekToListener { progress, position, scrollDistance, seeking ->
            Log.e(tag, "seek to $progress $mVideoDuration")
            mIsSeeking = seeking
            video_view.seekTo(progress)
            if (seeking) {
                when (position) {
                    RangeProgressBar.Position.BEGIN -> {
                        (rv_thumb.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            0,
                            0
                        )
                    }
                    RangeProgressBar.Position.END -> {
                        (rv_thumb.layoutManager as LinearLayoutManager).apply {
                            // Stacking from the end keeps the last thumbnail flush with the right
                            // edge.
                            stackFromEnd = true
                            scrollToPositionWithOffset(videoEditAdapter.itemCount - 1, 0)
                        }
                    }
                    RangeProgressBar.Position.MIDDLE -> rv_thumb.scrollBy(scrollDistance, 0)
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Turns bar values, which are relative to the visible window, into absolute times by adding
     * scrollPos.
     */
    private val mOnRangeSeekBarChangeListener =
        FrameRangeSeekBar.OnRangeSeekBarChangeListener { rangeSeekBar, minValue, maxValue, action, isMin, pressedThumb ->

            val screenWidth = UIUtil.getScreenWidth(this)
            // Pixels per ms across the screen less 35dp on each side.
            val dragDistance =
                (screenWidth - UIUtil.dip2px(this, 35) * 2).toFloat() / MAX_CUT_DURATION
            mLeftProgress = scrollPos + minValue
            mRightProgress = scrollPos + maxValue

            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.d(tag, "-----ACTION_DOWN---->>>>>>")
                    mIsSeeking = false
                    // videoPause leaves mIsSeeking false, so the seek made on release restarts
                    // playback.
                    videoPause()
                }
                MotionEvent.ACTION_MOVE -> {
                    Log.d(tag, "-----ACTION_MOVE---->>>>>>")
                    // Set before seeking so the preview frame shown for the dragged thumb does not
                    // restart playback.
                    mIsSeeking = true
                    video_view.seekTo(
                        (if (pressedThumb == FrameRangeSeekBar.Thumb.MIN)
                            mLeftProgress
                        else
                            mRightProgress).toInt()
                    )
                    // With a 105px margin, dragDistance 0.016 and minValue 10000, the left label
                    // sits at 105 + 160 = 265px.
                    val leftLayoutMargin = (UIUtil.dip2px(
                        this,
                        35
                    ) + minValue * dragDistance).toInt()
                    val rightLayoutMargin =
                        (screenWidth - UIUtil.dip2px(
                            this,
                            35
                        ) - maxValue * dragDistance).toInt()
                    val leftParams = tv_left_time.layoutParams as RelativeLayout.LayoutParams
                    leftParams.leftMargin = leftLayoutMargin
                    val rightParams = tv_right_time.layoutParams as RelativeLayout.LayoutParams
                    rightParams.rightMargin = rightLayoutMargin
                    setProgressText()
                }
                MotionEvent.ACTION_UP -> {
                    Log.d(tag, "-----ACTION_UP--mLeftProgress--->>>>>>$mLeftProgress")
                    mIsSeeking = false
                    // mIsSeeking is cleared first, so this seek's completion calls videoStart.
                    video_view.seekTo(mLeftProgress.toInt())
                }
                else -> {
                }
            }
        }

    private fun animIndicator() {
        Log.d(
            tag,
            "--animIndicator--onProgressUpdate---->>>>>>>${video_view.currentPosition}"
        )
        if (img_indicator.visibility == View.GONE) {
            img_indicator.visibility = View.VISIBLE
        }
        val lp = img_indicator.layoutParams as RelativeLayout.LayoutParams

        // With left = scrollPos + 10000, right = scrollPos + 40000, 105px margin and 1000/60000 px
        // per ms, the marker runs from 271 to 771px over 30000 ms.
        animator = ValueAnimator.ofInt(
            (UIUtil.dip2px(this, 35) + (mLeftProgress - scrollPos) * averagePxMs).toInt(),
            (UIUtil.dip2px(this, 35) + (mRightProgress - scrollPos) * averagePxMs).toInt()
        ).setDuration(mRightProgress - scrollPos - (mLeftProgress - scrollPos))
        animator?.run {
            interpolator = LinearInterpolator()
            addUpdateListener { valueAnimator ->
                lp.leftMargin = valueAnimator.animatedValue as Int
                img_indicator.layoutParams = lp
            }
            start()
        }

    }

    /**
     * Assumes equal item widths: first visible item 3, width 100, left -40 gives 3 * 100 + 40 =
     * 340px.
     */
    private fun getScrollXDistance(): Int {
        val layoutManager: LinearLayoutManager =
            rv_thumb.layoutManager as LinearLayoutManager
        val position: Int = layoutManager.findFirstVisibleItemPosition()
        val firstVisiableChildView: View? = layoutManager.findViewByPosition(position)
        val itemWidth: Int = firstVisiableChildView?.width ?: 0
        return position * itemWidth - (firstVisiableChildView?.left ?: 0)
    }

    private val mOnScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滚动停止,且手指松开
                    mIsSeeking = false
                } else {
                    //正在快速滚动，或者手指没有松开
                    mIsSeeking = true
                    // Pauses only when the last scroll step passed the touch slop.
                    if (mIsOverScaledTouchSlop && video_view.isPlaying) {
                        videoPause()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Cleared first so a step under the slop, which returns early, leaves seeking off.
                mIsSeeking = false
                val scrollX: Int = getScrollXDistance()
                Log.e("----", "dx $dx  scrollX $scrollX")
                //达不到滚动的距离
                if (abs(mLastScrollX - scrollX) < mScaledTouchSlop) {
                    mIsOverScaledTouchSlop = false
                    return
                }
                mIsOverScaledTouchSlop = true
                // This offset is treated as the strip's start, so the window begins at 0 ms.
                if (scrollX == -UIUtil.dip2px(this@VideoEditActivity, 35)) {
                    scrollPos = 0
                } else {
                    // videoPause resets mIsSeeking, so it is set true again afterwards to keep the
                    // seek below from resuming playback.
                    if (video_view.isPlaying) {
                        videoPause()
                    }
                    mIsSeeking = true
                    // With 60 ms per px, a 105px margin and scrollX 395, the window starts at 60 *
                    // 500 = 30000 ms.
                    scrollPos =
                        (averageMsPx * (UIUtil.dip2px(
                            this@VideoEditActivity,
                            35
                        ) + scrollX)).toLong()
                }
                // Keeps the bar selection and shifts it by the new window start.
                val timeMm = mRangeSeekbar.getSelectedMinValue() + scrollPos
                val timeMmEnd = mRangeSeekbar.getSelectedMaxValue() + scrollPos
                mLeftProgress = timeMm
                mRightProgress = timeMmEnd
                Log.d(
                    tag,
                    "mScrollPos $scrollPos mLeftProgress $mLeftProgress"
                )
                video_view.seekTo(mLeftProgress.toInt())
                setProgressText()
                // Saved only when the step passed the slop, so slow drags add up until they pass
                // it.
                mLastScrollX = scrollX
            }
        }

    fun setProgressText() {
        // Rounds to whole seconds: 1499 ms shows 1 and 1500 ms shows 2.
        tv_left_time.text = "${Math.round(mLeftProgress / 1000f)}”"
        tv_right_time.text = "${Math.round(mRightProgress / 1000f)}”"
    }

    override fun initListener() {
        text_back.setOnClickListener(this)
        text_next.setOnClickListener(this)
        tv_current_fps.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (AntiShake.check(v.id)) //判断是否多次点击
            return
        when (v.id) {
            R.id.text_back -> finish()
            R.id.text_next -> cropVideo()
            R.id.tv_current_fps -> showFpsDialog()
        }
    }

    /**
     * The label is refreshed from FpsType.fps once the dialog reports a switch.
     */
    private fun showFpsDialog() {
        FpsVideoDialog.newInstance()
            .setSwitchFpsListener(object : SwitchFpsListener {
                override fun onSwitchFps(fps: Int) {
                    setFpsText()
                }
            })
            .setOutCancel(true)
            .setShowBottom(true)
            .setDimAmout(0.5f)
            .show(supportFragmentManager)
    }

    private fun videoPause() {
        // Clears the flag, so callers that are still seeking must set it again after this call.
        mIsSeeking = false
        video_view.apply {
            if (isPlaying) {
                pause()
                handler.removeCallbacks(run)
            }
        }
        if (img_indicator.visibility == View.VISIBLE)
            img_indicator.visibility = View.GONE
        img_indicator.clearAnimation()
        animator?.let {
            if (it.isRunning)
                it.cancel()
        }
    }

    /**
     * Sends absolute start and end ms; the result comes back through onCropSuccess or
     * onCropFailure.
     */
    private fun cropVideo() = mPresenter.cropVideo(mVideoPath, mLeftProgress, mRightProgress)

    override fun onExtractProgress(ms: Int) {}

    override fun onExtractFrame(success: Boolean, path: ArrayList<String>?, interval: Int) {
    }

    /**
     * When the seek completes, playback resumes unless mIsSeeking is set.
     */
    override fun onResume() {
        super.onResume()
        video_view.seekTo(mLeftProgress.toInt())
    }

    override fun onPause() {
        super.onPause()
        if (video_view.isPlaying)
            videoPause()
    }

    override fun layoutId(): Int = R.layout.activity_video_edit


    override fun showLoading(msg: String) = ProgressDialogUtil.showProgress(this, msg)

    override fun dismissLoading() = ProgressDialogUtil.dismiss()

    /**
     * Stops extraction and clears both handlers before deleting the thumbnail directory.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        animator?.let {
            it.cancel()
        }
        video_view.stopPlayback()
        mExtractVideoInfoUtil.release()
        rv_thumb.removeOnScrollListener(mOnScrollListener)
        mExtractFrameWorkThread?.stopExtract()
        mUIHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
        if (!TextUtils.isEmpty(mThumbsFileDirPath)) {
            PictureUtils.deleteFile(File(mThumbsFileDirPath))
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive after it is destroyed.
     */
    private class MainHandler(activity: VideoEditActivity) : Handler() {
        private val mActivity: WeakReference<VideoEditActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            // Only messages with what 0 are handled; their obj is cast to VideoEditInfo and its
            // path is appended to the strip.
            if (activity != null && msg.what == 0) {
                val info: VideoEditInfo = msg.obj as VideoEditInfo
                activity.videoEditAdapter.addDatas(info.path)
            }
        }

    }
}
