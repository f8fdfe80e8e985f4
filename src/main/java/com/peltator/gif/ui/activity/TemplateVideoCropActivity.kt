/*
 * Lets the user choose a time window in a video whose length matches a required number of frames,
 * then produces exactly that many frame images and opens TemplateCutActivity with them. The window
 * length in ms is the video duration scaled by needed frames over total frames. The user moves the
 * window by scrolling a thumbnail strip, which sets mScrollPos, and resizes it with a range seek
 * bar whose values are offsets inside the window; mLeftProgress and mRightProgress are always
 * offset plus scroll position. A worker thread extracts strip thumbnails and posts them through a
 * weak-referenced handler into the adapter. The Next button starts a presenter chain: cropVideo,
 * then onCropSuccess, then extractFrame, then onExtractFrame, which opens the next screen.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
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
import com.peltator.gif.bean.TemplateTransportBean
import com.peltator.gif.mvp.contract.VideoEditContract
import com.peltator.gif.mvp.presenter.VideoEditPresenter
import com.peltator.gif.widget.FrameRangeSeekBar
import com.peltator.gif.widget.RangeProgressBar
import kotlinx.android.synthetic.main.activity_template_video_crop.*
import java.io.File
import java.lang.ref.WeakReference
import java.text.DecimalFormat

class TemplateVideoCropActivity : BaseActivity(), VideoEditContract.View, View.OnClickListener {
    companion object {
        private const val KEY_VIDEO_PATH = "video_path"
        private const val KEY_VIDEO_DURATION = "video_duration"
        private const val KEY_FRAME_COUNT = "frame_count"
        private const val KEY_LIST_NUM = "listNum"

        /**
         * Packs the extras that calculateParams and initData read back; "materialInfo" is a
         * literal key, so it must match the getParcelableExtra call in initData.
         */
        fun launch(
            context: Context,
            videoPath: String,
            videoDuration: Long,
            needFrameCount: Int,
            listNum: Int,
            materialInfo: TemplateTransportBean
        ) {
            val intent = Intent(context, TemplateVideoCropActivity::class.java)
            intent.putExtra(KEY_VIDEO_PATH, videoPath)
            intent.putExtra(KEY_FRAME_COUNT, needFrameCount)
            intent.putExtra(KEY_VIDEO_DURATION, videoDuration)
            intent.putExtra(KEY_LIST_NUM, listNum)
            intent.putExtra("materialInfo", materialInfo)
            context.startActivity(intent)
        }
    }

    private val TAG = "TemplateVideoCropActivity"
    /**
     * Built on first access, which is the attachView call in initView; detachView in onDestroy
     * pairs with it.
     */
    private val mPresenter: VideoEditPresenter by lazy(TemplateVideoCropActivityMPresenterClosure2)

    private var mExtractFrameWorkThread: ExtractFrameWorkThread? = null
    private lateinit var videoEditAdapter: VideoEditAdapter
    private lateinit var mRangeSeekbar: FrameRangeSeekBar
    private lateinit var mExtractVideoInfoUtil: ExtractVideoInfoUtil
    /**
     * Filled by calculateParams as mVideoDuration / rangeWidth and used in onScrolled to turn
     * strip scroll pixels into a time offset.
     */
    private var averageMsPx = 0f//每px所占的毫秒
    private var averagePxMs = 0f//每毫秒所占的px
    private var mVideoPath: String? = null
    private var mThumbsFileDirPath: String? = null
    private var mVideoDuration: Long = 0
    /**
     * Time offset in ms of the window start that comes from scrolling the thumbnail strip; it is
     * added to both seek-bar values to give absolute positions.
     */
    private var mScrollPos: Long = 0
    private var mLeftProgress: Long = 0
    private var mRightProgress: Long = 0
    /**
     * scrollX at the last movement that passed the touch slop; smaller moves are measured against
     * it, so they add up until they pass the threshold.
     */
    private var mLastScrollX = 0
    private var mScaledTouchSlop = 0
    private var mMaxWidth = 0
    private var rangeWidth = 0f//进度条滚动的范围值
    private var mIsOverScaledTouchSlop = false
    private var thumbnailsCount = 0
    private var mIsSeeking = false
    private var mVideoFrameCount = 0
    private var mNeedFrameCount = 0
    private var mCropVideoDuration: Long = 0
    private var materialInfo:TemplateTransportBean? = null
    /**
     * Created while the activity is built, so the no-argument Handler binds to the main looper and
     * thumbnail messages are handled on the UI thread.
     */
    private val mUIHandler = MainHandler(this@TemplateVideoCropActivity)

    /**
     * Keeps only a weak reference, so queued thumbnail messages never keep a finished activity
     * alive; messages with what == 0 carry a VideoEditInfo whose path is appended to the strip
     * adapter.
     */
    private class MainHandler(activity: TemplateVideoCropActivity) : Handler() {
        private val mActivity: WeakReference<TemplateVideoCropActivity>

        init {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            if (activity != null) {
                if (msg.what == 0) {
                    val videoEditInfo = msg.obj as VideoEditInfo
                    activity.videoEditAdapter.addDatas(videoEditInfo.path)
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_template_video_crop
    }

    override fun initListener() {
        iv_back.setOnClickListener(this)
        text_next.setOnClickListener(this)
    }

    override fun initView() {
        // calculateParams must run before initRecyclerView, initThumbSeekBar and
        // initProgressSeekBar, and before initData, because all of them read thumbnailsCount,
        // mCropVideoDuration or rangeWidth.
        mPresenter.attachView(this)
        mScaledTouchSlop = ViewConfiguration.get(this).scaledTouchSlop
        calculateParams()
        initRecyclerView()
        initVideoView()
        initThumbSeekBar()
        initProgressSeekBar()
    }

    /**
     * 计算裁剪参数
     */
    private fun calculateParams() {
        val context = this
        mVideoPath = intent.getStringExtra(KEY_VIDEO_PATH)
        mExtractVideoInfoUtil = ExtractVideoInfoUtil(context, mVideoPath)

        // The extractor reports the length as a string; if it does not parse, the intent extra is
        // used, and 10000 ms is the default when the extra is absent.
        mVideoDuration = mExtractVideoInfoUtil.videoLength.toLongOrNull() ?: intent.getLongExtra(
            KEY_VIDEO_DURATION, 10 * 1000.toLong()
        )
        // Falls back to 10 frames when the extractor gives no usable count, which keeps the ratio
        // below from dividing by zero.
        mVideoFrameCount = mExtractVideoInfoUtil.videoFrameCount?.toIntOrNull() ?: 10
        mNeedFrameCount = intent.getIntExtra(KEY_FRAME_COUNT, 10)
        tv_frame_info.text = "1帧-${mNeedFrameCount}帧"

        //计算需要裁剪的时长
        val ratio = mNeedFrameCount / mVideoFrameCount.toFloat()
        // Window length = needed/total frames × duration, capped at the full duration. Example: 30
        // needed of 300 frames in a 20000 ms video gives ratio 0.1 and a 2000 ms window.
        mCropVideoDuration = (ratio * mVideoDuration).toLong().coerceAtMost(mVideoDuration)
        // A needed frame count of 0 gives a zero-length window, so the screen closes.
        if (mCropVideoDuration <= 0) {
            finish()
        }
        // The ruler is the screen width less 35dp on each side; the seek bar and the time-label
        // margins use the same width.
        mMaxWidth = UIUtil.getScreenWidth(context) - UIUtil.dip2px(context, 70) //左右各减去35标尺宽度
        mRightProgress = mCropVideoDuration
        //毫秒price在手机上所占的px宽度
        averagePxMs = ((mMaxWidth * 1.0f / (mRightProgress - mLeftProgress)))

        //自定义缩略图的个数
        thumbnailsCount = (mVideoDuration * 1.0f / mCropVideoDuration * 10).toInt()

        //缩略图个数最多为需要帧数的两倍
        thumbnailsCount = thumbnailsCount.coerceAtMost(mNeedFrameCount * 2)
        // Each thumbnail is a tenth of the ruler wide. Example: 20000 ms / 2000 ms × 10 = 100
        // thumbnails, capped to 2 × 30 = 60; with a 1000 px ruler, rangeWidth is 6000 px and
        // averageMsPx is 20000/6000 ≈ 3.33 ms per px.
        rangeWidth = mMaxWidth / 10f * thumbnailsCount
        Log.e(
            "-----",
            "rangeWidth ${rangeWidth} ${mMaxWidth / 10f}"
        )
        //每px所占的毫秒
        averageMsPx = mVideoDuration / rangeWidth
    }

    override fun initData() {
        // Read under the same literal key that launch writes, then forwarded unchanged to
        // TemplateCutActivity.
        materialInfo = intent.getParcelableExtra("materialInfo")
        Log.e("lei","materiNFO:::: "+materialInfo.toString())
        val context = this
        mThumbsFileDirPath = PictureUtils.getSaveEditThumbnailDir(context)
        // Same width formula as the adapter item width in initRecyclerView, so each extracted
        // thumbnail fills exactly one strip cell.
        val extractW: Int =
            (UIUtil.getScreenWidth(context) - UIUtil.dip2px(context, 70)) / 10
        val extractH = UIUtil.dip2px(context, 49)
        // Extracts thumbnailsCount frames spread over the whole video (0 to mVideoDuration) into
        // the thumbnail directory and posts each one through mUIHandler; onDestroy stops it and
        // deletes the directory.
        mExtractFrameWorkThread = ExtractFrameWorkThread(
            applicationContext,
            extractW,
            extractH,
            mUIHandler,
            mVideoPath,
            mThumbsFileDirPath,
            0,
            mVideoDuration,
            thumbnailsCount
        )
        mExtractFrameWorkThread?.start()
    }

    private fun initVideoView() {
        if (mVideoPath != null) {
            video_view.setVideoPath(mVideoPath)
            // Playback is muted and looping; after a seek, playback restarts only when mIsSeeking
            // is false, so a drag keeps the video still and a release resumes it.
            video_view.setOnPreparedListener { mediaPlayer: MediaPlayer ->
                mediaPlayer.setVolume(0f, 0f) //关闭声音
                mediaPlayer.isLooping = true //设置视频循环播放
                mediaPlayer.setOnSeekCompleteListener {
                    if (!mIsSeeking) {
                        videoStart()
                    }
                }
                videoStart()
            }
        }
    }


    private fun videoStart() {
        video_view.start()
    }

    private fun initRecyclerView() {
        val context = this
        rv_thumb.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // The 35dp here is the same leading offset that onScrolled treats as the unscrolled
        // position (scrollX == -35dp).
        rv_thumb.addItemDecoration(
            EditSpacingItemDecoration(
                UIUtil.dip2px(context, 35), thumbnailsCount
            )
        )
        videoEditAdapter = VideoEditAdapter(
            context,
            (UIUtil.getScreenWidth(context) - UIUtil.dip2px(context, 70)) / 10
        )
        videoEditAdapter.setThumbnailsCount(thumbnailsCount)
        rv_thumb.adapter = videoEditAdapter
        rv_thumb.addOnScrollListener(mOnScrollListener)
    }

    private fun initThumbSeekBar() {
        // 最小可裁剪的时间为1秒
        mRangeSeekbar = FrameRangeSeekBar(
            this,
            0L, mCropVideoDuration,
            FrameRangeSeekBar.Indicator.RED
        )

        mRangeSeekbar.setSelectedMinValue(0)
        mRangeSeekbar.setSelectedMaxValue(mCropVideoDuration)
        mRangeSeekbar.setMinCutTime(1000) //设置最小裁剪时间为1s
        mRangeSeekbar.setNotifyWhileDragging(true) //如果为 true,拖动的时候调用 OnRangeSeekBarChangeListener
        mRangeSeekbar.setOnRangeSeekBarChangeListener(mOnRangeSeekBarChangeListener)
        mRangeSeekbar.setEnabled(false)
        layout_seekBar.addView(mRangeSeekbar)
    }

    /**
     * 底下长条进度条
     */
    private fun initProgressSeekBar() {
        // The lower bar spans the whole video across rangeWidth pixels and represents the window
        // as mCropVideoDuration wide.
        range_progress.initValues(
            0f, mCropVideoDuration, mVideoDuration, rangeWidth
        )
        // Dragging the lower bar scrolls the strip, and that scroll reaches mOnScrollListener,
        // which recomputes the progress values and the previews.
        range_progress.setSeekToListener { seekMs: Int, position: RangeProgressBar.Position?, scrollDx: Int, isSeeking: Boolean ->
            Log.e(TAG, "seek to $seekMs $mVideoDuration")
            cl_left_frame_info.visibility = if (isSeeking) View.VISIBLE else View.GONE
            cl_right_frame_info.visibility = if (isSeeking) View.VISIBLE else View.GONE
            mIsSeeking = isSeeking
            // mIsSeeking is updated before this seek, so the seek-complete listener does not
            // restart playback during a drag.
            video_view.seekTo(seekMs)
            if (isSeeking) {
                when (position) {
                    RangeProgressBar.Position.BEGIN -> {
                        val manager = rv_thumb.layoutManager as LinearLayoutManager
                        manager.scrollToPositionWithOffset(0, 0)
                    }
                    RangeProgressBar.Position.END -> {
                        val manager = rv_thumb.layoutManager as LinearLayoutManager
                        // With stackFromEnd set, the last thumbnail is aligned to the end of the
                        // strip.
                        manager.stackFromEnd = true
                        manager.scrollToPositionWithOffset(videoEditAdapter.itemCount - 1, 0)
                    }
                    RangeProgressBar.Position.MIDDLE -> {
                        rv_thumb.scrollBy(scrollDx, 0)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun getOneDotFloat(
        floatValue: Float
    ): String {
        // One decimal place, so 1500 ms / 1000 is shown as "1.5".
        val decimalFormat = DecimalFormat("##0.0")
        return decimalFormat.format(floatValue)
    }

    /**
     * 更新进度信息
     */
    fun updateProgressInfo() {
        // Called on every seek-bar move and every strip scroll past the slop, so the labels,
        // previews and lower bar follow both inputs.
        tv_left_time.text = "${getOneDotFloat(mLeftProgress / 1000f)}S"
        tv_right_time.text = "${getOneDotFloat(mRightProgress / 1000f)}S"
        //将真实进度换成帧数对应的进度
        val frameIndex = (mLeftProgress * 1f / mVideoDuration * mVideoFrameCount).toInt() + 1
        // Example: left 5000 ms of a 20000 ms, 300-frame video gives frame 76, and with 30 needed
        // the label reads frames 76 to 105.
        tv_frame_info.text = "${frameIndex}帧-${(mNeedFrameCount + frameIndex - 1)}帧"
        tv_left_frame_index.text = "${frameIndex}F"
        tv_right_frame_index.text = "${(frameIndex + mNeedFrameCount - 1)}F"
        //更新当前帧数的预览图
        var leftRatio = mLeftProgress * 1.0f / mVideoDuration
        leftRatio = if (leftRatio < 0) 0f else leftRatio
        leftRatio = if (leftRatio > 1) 1f else leftRatio
        // The thumbnail index is proportional to time; a ratio of exactly 1 gives index == size,
        // which getOrNull turns into null, so the preview keeps its previous image, and an empty
        // list is skipped the same way.
        val datas = videoEditAdapter.datas
        datas.getOrNull((datas.size * leftRatio).toInt())?.let {
            val bitmap = BitmapFactory.decodeFile(it)
            if (bitmap != null) {
                siv_left_frame.setImageBitmap(bitmap)
            }
        }
        //更新当前帧数的预览图
        var rightRatio = mRightProgress * 1.0f / mVideoDuration
        rightRatio = if (rightRatio < 0) 0f else rightRatio
        rightRatio = if (rightRatio > 1) 1f else rightRatio
        videoEditAdapter.datas.getOrNull((datas.size * rightRatio).toInt())?.let {
            val bitmap = BitmapFactory.decodeFile(it)
            if (bitmap != null) {
                siv_right_frame.setImageBitmap(bitmap)
            }
        }

        //更新进度条中的刻度
        var ratio = mRightProgress * 1.0f / (mVideoDuration - mCropVideoDuration) //总范围值是目前进度条覆盖的
        ratio = if (ratio < 0) 0f else ratio
        ratio = if (ratio > 1) 1f else ratio
        // Lower-bar position is the right edge over (duration − window), clamped to 0..1. Example:
        // 11000 / (20000 − 2000) ≈ 0.61.
        range_progress.setPosition(ratio)
    }

    /**
     * minValue and maxValue are offsets inside the window. DOWN pauses playback, MOVE seeks to the
     * dragged thumb and moves the time labels, and UP clears mIsSeeking and seeks to the left
     * edge, so the seek-complete callback restarts looping from there.
     */
    private val mOnRangeSeekBarChangeListener =
        FrameRangeSeekBar.OnRangeSeekBarChangeListener { bar: FrameRangeSeekBar,
                                                         minValue: Long,
                                                         maxValue: Long,
                                                         action: Int,
                                                         isMin: Boolean,
                                                         pressedThumb: FrameRangeSeekBar.Thumb ->
            val activity = this
            val locationX = UIUtil.getScreenWidth(activity) - UIUtil.dip2px(activity, 35) * 2
            // Pixels per ms of the window. Example: 1000 px / 2000 ms = 0.5, so minValue 400 puts
            // the left label 35dp + 200 px from the edge.
            val scaleX = locationX * 1.0f / mCropVideoDuration
            mLeftProgress = minValue + mScrollPos
            mRightProgress = mScrollPos + maxValue
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.d(TAG, "-----ACTION_DOWN---->>>>>>")
                    mIsSeeking = false
                    videoPause()
                }
                MotionEvent.ACTION_MOVE -> {
                    Log.d(TAG, "-----ACTION_MOVE---->>>>>>")
                    mIsSeeking = true
                    video_view.seekTo((if (pressedThumb == FrameRangeSeekBar.Thumb.MIN) mLeftProgress else mRightProgress).toInt())
                    val leftMargin = UIUtil.dip2px(
                        activity, 35
                    ) + minValue * scaleX
                    val rightMargin = locationX - maxValue * scaleX + UIUtil.dip2px(activity, 35)
                    val layoutLeft = tv_left_time.layoutParams as RelativeLayout.LayoutParams
                    layoutLeft.leftMargin = leftMargin.toInt()
                    val layoutRight = tv_right_time.layoutParams as RelativeLayout.LayoutParams
                    layoutRight.rightMargin = rightMargin.toInt()
                    //实时更新进度条显示内容
                    updateProgressInfo()
                }
                MotionEvent.ACTION_UP -> {
                    Log.d(TAG, "-----ACTION_UP--mLeftProgress--->>>>>>$mLeftProgress")
                    mIsSeeking = false
                    video_view.seekTo(mLeftProgress.toInt())
                }
                else -> {
                }
            }
        }

    /**
     * 缩略图列表的滚动监听
     */
    private val mOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            // Preview panels show while the strip moves and hide when it is idle; playback pauses
            // only if the last onScrolled passed the touch slop.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mIsSeeking = false
                    cl_left_frame_info.visibility = View.GONE
                    cl_right_frame_info.visibility = View.GONE
                } else {
                    mIsSeeking = true
                    if (mIsOverScaledTouchSlop && video_view.isPlaying) {
                        videoPause()
                    }
                    cl_left_frame_info.visibility = View.VISIBLE
                    cl_right_frame_info.visibility = View.VISIBLE
                }
            }

            // Returns early without updating mLastScrollX when the move is within the slop, so
            // slow drags still add up to a real update.
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                mIsSeeking = false
                val scrollX = getScrollXDistance()
                Log.e(
                    "----",
                    "dx $dx  scrollX $scrollX"
                )
                if (Math.abs(mLastScrollX - scrollX) < mScaledTouchSlop) {
                    mIsOverScaledTouchSlop = false
                    return
                }
                mIsOverScaledTouchSlop = true
                //初始状态，因为最左边间距是35dp, 滚动距离为-35dp时表示未移动
                if (scrollX == -UIUtil.dip2px(this@TemplateVideoCropActivity, 35)) {
                    // At rest the first item sits 35dp in, so getScrollXDistance returns −35dp and
                    // no time offset applies.
                    mScrollPos = 0
                } else {
                    if (video_view.isPlaying) {
                        videoPause()
                    }
                    mIsSeeking = true
                    // Adds 35dp back so that the rest position maps to 0 ms. Example: 3.33 ms/px ×
                    // (105 px + 565 px) ≈ 2233 ms.
                    mScrollPos = (averageMsPx * (UIUtil.dip2px(
                        this@TemplateVideoCropActivity,
                        35
                    ) + scrollX)).toLong()
                }
                // The absolute window is the seek-bar offsets shifted by the scroll time; the
                // player then shows the new left edge.
                mLeftProgress = mRangeSeekbar.selectedMinValue + mScrollPos
                mRightProgress = mRangeSeekbar.selectedMaxValue + mScrollPos
                Log.d(
                    TAG, "mScrollPos $mScrollPos mLeftProgress $mLeftProgress"
                )
                video_view.seekTo(
                    mLeftProgress.toInt()
                )
                //实时更新进度条显示内容
                updateProgressInfo()
                mLastScrollX = scrollX
            }
        }

    /**
     * 水平滑动了多少px
     */
    private fun getScrollXDistance(): Int {
        // Assumes every item has the width of the first visible one: position × width − left.
        // Example: item 100 px, position 3, left −40 gives 340; with no visible child it returns
        // 0.
        val layoutManager = rv_thumb.layoutManager as LinearLayoutManager
        val position = layoutManager.findFirstVisibleItemPosition()
        val firstVisibleChildView = layoutManager.findViewByPosition(position)
        val itemWidth = firstVisibleChildView?.width ?: 0
        return position * itemWidth - (firstVisibleChildView?.left ?: 0)
    }

    private fun videoPause() {
        // Clearing mIsSeeking lets a later seek completion restart playback.
        mIsSeeking = false
        if (video_view.isPlaying) {
            video_view.pause()
        }
    }

    override fun onClick(v: View) {
        // Returns without acting when AntiShake.check reports true for this view id.
        if (AntiShake.check(v.id)) return //防抖动
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.text_next -> cropVideo()
            else -> {
            }
        }
    }

    private fun cropVideo() {
        // Videos under 4 s skip trimming, so frames are extracted from the whole original file;
        // longer ones are trimmed to [mLeftProgress, mRightProgress], and onCropSuccess then
        // extracts from the trimmed file.
        if (mVideoDuration < 4000) {
            // 视频较短时只抽取帧
            if (mVideoPath != null) mPresenter.extractFrame(
                mVideoPath!!, true
            )
        } else {
            mPresenter.cropVideo(
                mVideoPath,
                mLeftProgress,
                mRightProgress
            )
        }
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this@TemplateVideoCropActivity, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity {
        return this
    }

    override fun onCropFailure(err: String) {
        ToastUtils.showShort(this, err)
    }

    override fun onCropSuccess(
        trimPath: String,
        duration: Long
    ) {
        // Second step of the chain: frames come from the trimmed file, and onExtractFrame handles
        // the result.
        mPresenter.extractFrame(
            trimPath, true
        )
    }

    override fun onExtractFrame(
        success: Boolean, paths: ArrayList<String>?, frameDuration: Int
    ) {
        // A failed extraction, an empty result or a non-positive frame duration shows a toast and
        // keeps the user on this screen.
        if (!success || paths.isNullOrEmpty() || frameDuration <= 0) { // 生成帧出错
            ToastUtils.showShort(this, R.string.toast_extract_frame_failure)
            return
        }
        var framePaths: ArrayList<String> = paths
        // 抽取帧大于需要的帧数，抽取前N个帧画面
        if (framePaths.size > mNeedFrameCount) {
            // Copies the sublist so that later changes do not act on a view of the presenter's
            // list.
            framePaths = ArrayList(framePaths.subList(0, mNeedFrameCount))
        } else if (framePaths.size < mNeedFrameCount) {
            // 帧数不足，需要进行重复填充
            val originalSize = framePaths.size
            // Appends (needed − size) paths by repeating earlier ones. Example: [a,b,c] with 5
            // needed: i=1 adds b, then i=0 adds the new last b, giving [a,b,c,b,b]. When i exceeds
            // lastIndex, the modulo fallback cycles through the original items.
            for (i in mNeedFrameCount - framePaths.size - 1 downTo 0) {
                (framePaths.getOrNull(framePaths.lastIndex - i)
                    ?: framePaths[(mNeedFrameCount - 1 - i) % originalSize]).let { framePaths.add(it) }
            }
        }
        val intent = Intent(this, TemplateCutActivity::class.java)
        intent.putStringArrayListExtra("transportList", framePaths)
        // "listNum" is the same string as KEY_LIST_NUM, so the value from launch is passed on
        // unchanged, with 0 if it is absent.
        intent.putExtra("listNum", this.intent.getIntExtra(KEY_LIST_NUM, 0))
        intent.putExtra("materialInfo",materialInfo)
        startActivity(intent)
    }

    override fun onExtractProgress(progress: Int) {
        // Each progress update shows the loading dialog again with the new percentage as its
        // message.
        showLoading("${progress}%")
    }

    override fun onResume() {
        super.onResume()
        // On first resume mLeftProgress is 0, so playback starts at the beginning of the video;
        // after that it returns to the chosen window start.
        video_view.seekTo(mLeftProgress.toInt()) // seek到裁剪的起始位置
    }

    override fun onPause() {
        super.onPause()
        if (video_view.isPlaying) {
            videoPause()
        }
    }

    /**
     * Detaching the presenter and removing pending handler messages stops late callbacks and
     * thumbnails from reaching views that are gone; the thumbnail directory is deleted only when a
     * path was set.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        video_view.stopPlayback()
        mExtractVideoInfoUtil.release()
        rv_thumb.removeOnScrollListener(mOnScrollListener)
        mExtractFrameWorkThread?.stopExtract()
        mUIHandler.removeCallbacksAndMessages(null)
        if (!TextUtils.isEmpty(mThumbsFileDirPath)) PictureUtils.deleteFile(File(mThumbsFileDirPath))
    }
}
