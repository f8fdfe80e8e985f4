/*
 * Draws a rounded track with a highlighted window whose width is the cut duration's share of the
 * video duration, and lets the user drag that window. mRatio places the window's left edge within
 * its movable span and maps to a seek time of mStart plus (videoDuration − cutDuration) × ratio.
 * Each drag step reports that time, which end the window touches, and how many pixels an outside
 * list of width rangeWidth should scroll to match. Finger-up reports the final time with no
 * position and no scroll. setPosition lets the caller move the window but is ignored while a drag
 * is in progress.
 */
package com.peltator.gif.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * 视频总长的进度条：一个代表当前可裁剪窗口（cutDuration / videoDuration）的滑块，
 * 拖动它即在视频中定位，并告诉外面缩略图列表应滚动多少像素（按 rangeWidth 折算）。
 */
class RangeProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class Position { BEGIN, MIDDLE, END }

    fun interface SeekToListener {
        fun onSeekTo(seekMs: Int, position: Position?, scrollDx: Int, isSeeking: Boolean)
    }

    private val density = resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33FFFFFF") }
    private val windowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF1F3F") }

    /**
     * Offset added to every reported seek time.
     */
    private var mStart = 0f
    private var mCutDuration = 0L
    private var mVideoDuration = 0L
    /**
     * Pixel width of the outside content that scrolls along; only its excess over this view's
     * inner width turns into scroll.
     */
    private var mRangeWidth = 0f
    /** 窗口左端在 [0, 1] 中的位置（占可移动范围） */
    private var mRatio = 0f
    private var mLastX = 0f
    private var mDragging = false
    private var mListener: SeekToListener? = null

    fun initValues(start: Float, cutDuration: Long, videoDuration: Long, rangeWidth: Float) {
        mStart = start
        mCutDuration = cutDuration
        mVideoDuration = videoDuration
        mRangeWidth = rangeWidth
        // Each new set of values puts the window back at the start.
        mRatio = 0f
        invalidate()
    }

    fun setSeekToListener(listener: SeekToListener?) {
        mListener = listener
    }

    /** 外部（滚动缩略图时）更新窗口位置 */
    fun setPosition(ratio: Float) {
        if (mDragging) return
        mRatio = ratio.coerceIn(0f, 1f)
        invalidate()
    }

    private fun windowWidth(): Float {
        val w = (width - paddingLeft - paddingRight).toFloat()
        // With no known duration the window fills the whole track.
        if (mVideoDuration <= 0) return w
        // Example: inner width 300px, cut 10000 of 60000 gives 50px, kept between 8dp and the full
        // track.
        return (w * mCutDuration / mVideoDuration).coerceIn(8 * density, w)
    }

    /**
     * How far the window's left edge can travel; 0 when the window fills the track.
     */
    private fun movable(): Float = ((width - paddingLeft - paddingRight) - windowWidth()).coerceAtLeast(0f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((6 * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        // A radius of half the height gives both bars round ends.
        val r = (bottom - top) / 2f
        canvas.drawRoundRect(paddingLeft.toFloat(), top, (width - paddingRight).toFloat(), bottom, r, r, trackPaint)
        val left = paddingLeft + movable() * mRatio
        canvas.drawRoundRect(left, top, left + windowWidth(), bottom, r, r, windowPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are ignored until initValues sets a positive duration.
        if (!isEnabled || mVideoDuration <= 0) return false
        val x = event.x
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDragging = true
                mLastX = x
                // Stops the parent from taking over the horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val movable = movable()
                // The window cannot move, but the gesture is still consumed.
                if (movable <= 0f) return true
                val oldRatio = mRatio
                // Finger travel becomes a ratio step: with 250px movable, moving 25px adds 0.1.
                mRatio = (mRatio + (x - mLastX) / movable).coerceIn(0f, 1f)
                mLastX = x
                val position = when {
                    mRatio <= 0f -> Position.BEGIN
                    mRatio >= 1f -> Position.END
                    else -> Position.MIDDLE
                }
                // Example: rangeWidth 1300 and inner width 300 give 1000px to scroll, so a 0.1
                // ratio step reports scrollDx 100.
                val scrollRange = (mRangeWidth - (width - paddingLeft - paddingRight)).coerceAtLeast(0f)
                val scrollDx = ((mRatio - oldRatio) * scrollRange).roundToInt()
                invalidate()
                mListener?.onSeekTo(seekMs(), position, scrollDx, true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mDragging = false
                parent?.requestDisallowInterceptTouchEvent(false)
                // Final report once the drag ends: no position and zero scroll.
                mListener?.onSeekTo(seekMs(), null, 0, false)
            }
        }
        return true
    }

    /**
     * Example: start 0, video 60000, cut 10000, ratio 0.5 gives 25000.
     */
    private fun seekMs(): Int =
        (mStart + (mVideoDuration - mCutDuration).coerceAtLeast(0) * mRatio).roundToInt()
}
