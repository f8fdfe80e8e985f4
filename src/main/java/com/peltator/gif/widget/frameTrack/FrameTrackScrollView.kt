/*
 * Hosts a FrameTrackView inside a horizontal scroll and turns the scroll offset into a progress
 * value from 0 to 1, which it reports to an OnSeekBarChangeListener. A one-finger drag reports
 * progress on each ACTION_MOVE. On release, a Handler checks scrollX every 20 ms so that a fling
 * keeps reporting, and it reports the stop once the offset stops changing. A two-finger gesture
 * goes to a ScaleGestureDetector, which zooms the child and re-applies the stored progress. The
 * child gets side padding of half this view's width, so both ends of the track can reach the
 * cursor drawn at the center.
 */
package com.peltator.gif.widget.frameTrack

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.HorizontalScrollView

import com.common.component.utils.UiUtils
import com.peltator.gif.widget.FrameTrackView
import com.xiaopo.flying.sticker.Sticker

import kotlin.math.max
import kotlin.math.min

class FrameTrackScrollView : HorizontalScrollView {
    companion object {
        /**
         * 滾動位置檢測間隔（毫秒）
         */
        private const val SCROLL_TIME = 20
        /**
         * Message code used by the handler below to mark a scroll-position check.
         */
        private const val SCROLL_WHAT = 0X100
    }

    /**
     * Last scrollX seen by a move or by a handler check; the handler compares against it to tell a
     * fling from a stop.
     */
    private var mLastScrollX = 0
    private lateinit var mTrackView: FrameTrackView
    private lateinit var paint: Paint
    //當前的縮放比例 1代表沒有縮放，最小為1/幀數
    private var mScale = 1F
    private var mIsDoublePointer = false
    private var mTotalFrameCount = 0
    private lateinit var mScaleDetector: ScaleGestureDetector
    /**
     * Time from System.nanoTime() when a pinch ended; moves within 2 seconds of it do not report
     * progress.
     */
    private var mLastScaleTime = 0L
    private var mIsScrollGesture = false
    private var mProgress = 0f
    private var mOnSeekBarChangeListener: OnSeekBarChangeListener? = null
    private var mCursorSize = 0F

    interface OnSeekBarChangeListener {
        /**
         * @param progress 0~1
         * @param fromUser 拖动/滚动=true
         */
        fun onProgressChanged(progress:Float,  fromUser:Boolean);

        /**
         * startTouch
         */
        fun onStartTrackingTouch();

        /**
         * endTouch
         */
        fun onStopTrackingTouch(progress:Float);
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        onInitialize(context)
    }

    private fun onInitialize(context: Context) {
        mCursorSize = UiUtils.dp2px(context, 2).toFloat()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.setShadowLayer(5F, 0F, 0F, Color.parseColor("#66FFFFFF"))
        mScaleDetector = ScaleGestureDetector(context, mScaleListener)

        mTrackView = FrameTrackView(context)
        this.addView(mTrackView)
    }

    fun getChildView(): FrameTrackView {
        return mTrackView
    }

    /**
     * A second finger going down claims the stream so the child never sees the pinch, and stops
     * the parent from taking it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_POINTER_UP -> {
                mIsDoublePointer = false
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                mIsDoublePointer = true
                parent.requestDisallowInterceptTouchEvent(true)
                return true
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                mIsDoublePointer = false
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        Log.e("-------", "MotionEvent ${ev.action}")
        when (ev.action and MotionEvent.ACTION_MASK) {

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
                mIsDoublePointer = false
                if (mIsScrollGesture) {
                    mIsScrollGesture = false
                }
                // Starts the polling loop. If no fling follows, scrollX still equals mLastScrollX
                // from the last move, so the first check reports the stop at once.
                handler.sendEmptyMessage(SCROLL_WHAT)
                mTrackView.invalidateTimeLineView()
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true)
                mIsDoublePointer = true
            }

            MotionEvent.ACTION_POINTER_UP -> {
                mIsDoublePointer = false
                parent.requestDisallowInterceptTouchEvent(false)
                mTrackView.invalidateTimeLineView()
            }

            MotionEvent.ACTION_DOWN -> {
                mOnSeekBarChangeListener?.onStartTrackingTouch()
            }

            MotionEvent.ACTION_MOVE -> {
                if (mIsDoublePointer) {
                    // While two fingers are down, a consumed scale event re-applies the stored
                    // progress, which recomputes the scroll offset for the new zoom, and the event
                    // stops here.
                    if (mScaleDetector.onTouchEvent(ev)) {
                        this.setProgress(mProgress)
                        Log.e("zwb", "IsDoublePointer $mProgress")
                        mIsScrollGesture = false
                        return true
                    }
                }
                //双点触控后再移动时，也属于滚动操作
                if (!mIsDoublePointer) {
                    //如果缩放手势发生的时间大于2秒，再次要滚动时属于滚动手势
                    if (System.nanoTime() - mLastScaleTime > 2000000000) {
                        mIsScrollGesture = true
                        mLastScrollX = scrollX

                        // Progress is the offset divided by the scrollable range. For example,
                        // with a child 3000 px wide, a view 1000 px wide and scrollX 500, progress
                        // is 500 / 2000 = 0.25, which is then clamped to the range 0 to 1.
                        mProgress = scrollX.toFloat() / (mTrackView.measuredWidth - measuredWidth)
                        mProgress = max(0f, min(mProgress, 1f))
                        val realProgress =  mProgress
                        mOnSeekBarChangeListener?.onProgressChanged(realProgress, true)
                        Log.e("zwb", "scroll $mProgress")
                    }
                }
            }
        }
        mScaleDetector.onTouchEvent(ev)
        return super.onTouchEvent(ev)
    }

    /**
     * Re-applies the stored progress, which rescrolls to it, for example after the child's width
     * has changed.
     */
    fun setCurrentProgress(){
        setProgress(mProgress)
    }

    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SCROLL_WHAT) {
                val newX: Int = scrollX
                // The offset is still moving, so this reports the new progress and schedules
                // another check in SCROLL_TIME ms. The loop ends only when two checks in a row see
                // the same scrollX.
                if (mLastScrollX != newX) {
                    //非惯性滚动，处理惯性滚动
                    mLastScrollX = newX
                    mProgress =
                        newX.toFloat() / (mTrackView.measuredWidth - measuredWidth)
                    mProgress = max(0f, min(mProgress, 1f))
                    val realProgress = mProgress
                    mOnSeekBarChangeListener?.onProgressChanged(realProgress, true)
                    sendEmptyMessageDelayed(SCROLL_WHAT, SCROLL_TIME.toLong())

                    Log.e("zwb", "SCROLL_WHAT 非惯性 $mProgress")
                } else {
                    mProgress = scrollX / ((mTrackView.measuredWidth - measuredWidth)
                        .toFloat())
                    mProgress = max(0f, min(mProgress, 1f))
                    val realProgress =  mProgress
                    mOnSeekBarChangeListener?.onStopTrackingTouch(realProgress)
                    Log.e("zwb", "SCROLL_WHAT 惯性 $mProgress")
                }
            }
        }
    }

    /**
     * Returning 0 stops HorizontalScrollView from scrolling by itself to bring a child rectangle
     * on screen, so only gestures and setProgress move the track.
     */
    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect): Int {
        return 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Half the measured width goes to each side. With a width of 1000, 500 px of padding on
        // each end lets offset 0 and the maximum offset put the track's ends under the center
        // cursor.
        val paddingValue = width / 2
        mTrackView.setPadding(paddingValue, 0, paddingValue, 0)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val offset = mCursorSize / 2F
        // Canvas coordinates here include the scroll offset, so scrollX is added to keep the
        // cursor bar centered in the visible area. It runs from just above the bottom of mTimeView
        // to the bottom of this view.
        canvas.drawRoundRect(
            scrollX + (measuredWidth - mCursorSize ) / 2F,
            mTrackView.mTimeView.measuredHeight - (offset ),
            scrollX + (measuredWidth + mCursorSize ) / 2F,
            measuredHeight.toFloat(),
            mCursorSize / 2F, mCursorSize / 2F, paint
        )
    }

    private val mScaleListener: ScaleGestureDetector.SimpleOnScaleGestureListener =
        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            var previousScaleFactor = 1F
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // The scale is multiplied by the ratio of this event's factor to the last one. For
                // example, with mScale at 0.5, a factor of 1.2 and a previous factor of 1, the new
                // scale is 0.6. It is then clamped between 1/mTotalFrameCount (0.1 for 10 frames)
                // and 1.
                var newScale = mScale * detector.scaleFactor / previousScaleFactor
                previousScaleFactor = detector.scaleFactor
                if (newScale < 1F / mTotalFrameCount) {
                    newScale = 1F / mTotalFrameCount
                }
                if (newScale > 1F) newScale = 1F
                // The child is only told when the clamped value actually changes, so pinching at a
                // limit does no extra work.
                if (mScale != newScale) {
                    mScale = newScale
                    getChildView().setScale(mScale)
                }
                return super.onScale(detector)
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                // Each pinch starts with a factor of 1, so the ratio above does not carry over
                // from an earlier gesture.
                previousScaleFactor = 1F
                return super.onScaleBegin(detector)
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                previousScaleFactor = 1F
                mLastScaleTime = System.nanoTime()
                super.onScaleEnd(detector)
            }
        }

    /**
     * Setting this also forwards the callback to the track view.
     */
    var onStickerLayerChange: (()->Unit)? = null
    set(value){
        mTrackView.setOnStickerLayerChangeCallback(value)
        field = value
    }

    fun setFrameList(frameList: List<String>, resetTrackLimit: Boolean = false) {
        // The frame count must be set before any pinch, because it sets the lower limit of the
        // zoom.
        mTotalFrameCount = frameList.size
        mTrackView.setFrameCount(mTotalFrameCount)
        mTrackView.setFrameList(frameList, resetTrackLimit)
    }

    fun setStickerList(sticker: ArrayList<Sticker>) {
        // The sticker list reaches the track view only 500 ms after this call returns.
        Handler().postDelayed({mTrackView.setStickerList(sticker)}, 500)
    }

    fun updateSticker(sticker: Sticker? = null) {
        mTrackView.updateSticker(sticker)
    }

    fun setUnDragStateExceptPosition(position: Int) {
        mTrackView.mStickerView.setUnDragStateExceptPosition(position)
        // A position of -1 only updates the sticker drag states. Any other position also turns off
        // drag mode on the seek bar.
        if (position != -1) {
            mTrackView.mFrameTrackSeekBar.setDragMode(false)
        }
    }

    fun setProgress(progress: Float) {
        Log.e("setProgress","${mTrackView.measuredWidth} $measuredWidth $progress")
        mProgress = progress
        val minProgress: Float = mTrackView.mFrameTrackSeekBar.normalizedMinValue.toFloat()
        val maxProgress: Float  =  mTrackView.mFrameTrackSeekBar.normalizedMaxValue.toFloat()

        // Progress is held inside the seek bar's normalized min and max values before scrolling.
        // For example, 0.5 with a child 3000 px wide and a view 1000 px wide scrolls to x = 1000.
        if (mProgress < minProgress) mProgress = minProgress
        else if (mProgress > maxProgress) mProgress = maxProgress
        smoothScrollTo(
            ((mTrackView.measuredWidth - measuredWidth) * mProgress).toInt(),
            0
        )
    }

    /**
     * 通过frame的数目，初始化缩放效果
     */
    fun setInitialScaleByFrameCount(frameCount: Int){
        // Only lists of more than 8 frames are zoomed, so that about 8 frames fill the unscaled
        // width. For example, 16 frames give a scale of 0.5, and 8 or fewer frames leave the scale
        // unchanged.
        if(frameCount > 8){
            mScale = 8F / frameCount
            getChildView().setScale(mScale)
        }
    }

    fun setOnSeekBarChangeListener(onSeekBarChangeListener: OnSeekBarChangeListener) {
        mOnSeekBarChangeListener = onSeekBarChangeListener
    }

}
