/*
 * Collects finger strokes as path-and-paint pairs and replays them onto any canvas, so the
 * on-screen view and buildBitmap share one drawing routine. A touch sequence builds mCurrentPath
 * with a paint that captures the mode, pen color and size at finger-down. On finger-up or cancel
 * the stroke moves into mDrawingList, which empties mRemovedList. Undo and redo move the newest
 * entry between the two lists, and each change to them fires the callback so callers can re-query
 * canUndo and canRedo. Eraser strokes use a CLEAR transfer mode inside a saved layer, so they
 * remove earlier strokes only.
 */
package com.peltator.gif.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 涂鸦画板：手指画线（画笔/橡皮擦），可撤销、重做，最后 [buildBitmap] 得到透明底的涂鸦图。
 */
class PaletteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        const val MIN_PEN_SIZE = 4f
        const val MAX_PEN_SIZE = 60f
    }

    interface Callback {
        fun onUndoRedoStackChanged()
    }

    private enum class Mode { DRAW, ERASER }

    /**
     * Each stroke keeps its own Paint, so later changes to color, size or mode leave strokes
     * already drawn as they were.
     */
    private class DrawingInfo(val path: Path, val paint: Paint)

    private var mMode = Mode.DRAW
    private var mPenColor = Color.WHITE
    private var mPenSize = 10f
    private var mEraserSize = 10f
    /**
     * Committed strokes in drawing order; drawPaths replays them first to last, so an eraser
     * stroke clears only strokes that come before it.
     */
    private val mDrawingList = ArrayList<DrawingInfo>()
    /**
     * Strokes taken off by undo, newest last; redo pops from the end, and any newly committed
     * stroke empties this list.
     */
    private val mRemovedList = ArrayList<DrawingInfo>()
    /**
     * Stroke in progress between finger-down and finger-up; both this and mCurrentPaint are null
     * at other times.
     */
    private var mCurrentPath: Path? = null
    private var mCurrentPaint: Paint? = null
    /**
     * Previous touch point, used as the control point of the next curve segment.
     */
    private var mLastX = 0f
    private var mLastY = 0f
    private var mCallback: Callback? = null

    init {
        // Software rendering for the CLEAR eraser strokes and the saveLayer in drawPaths.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setCallback(callback: Callback?) {
        mCallback = callback
    }

    fun setPenColor(color: Int) {
        mPenColor = color
    }

    fun setPenRawSize(size: Int) {
        mPenSize = size.toFloat()
    }

    fun setEraserSize(size: Int) {
        mEraserSize = size.toFloat()
    }

    fun setDrawMode() {
        mMode = Mode.DRAW
    }

    fun setEraseMode() {
        mMode = Mode.ERASER
    }

    fun canUndo(): Boolean = mDrawingList.isNotEmpty()

    fun canRedo(): Boolean = mRemovedList.isNotEmpty()

    /**
     * Does nothing, and sends no callback, when there is nothing to undo.
     */
    fun undo() {
        if (mDrawingList.isNotEmpty()) {
            mRemovedList.add(mDrawingList.removeAt(mDrawingList.lastIndex))
            invalidate()
            mCallback?.onUndoRedoStackChanged()
        }
    }

    fun redo() {
        if (mRemovedList.isNotEmpty()) {
            mDrawingList.add(mRemovedList.removeAt(mRemovedList.lastIndex))
            invalidate()
            mCallback?.onUndoRedoStackChanged()
        }
    }

    /**
     * Empties both stacks, so neither undo nor redo is possible afterwards.
     */
    fun clear() {
        mDrawingList.clear()
        mRemovedList.clear()
        invalidate()
        mCallback?.onUndoRedoStackChanged()
    }

    /** 涂鸦内容画到一张与本 View 同大的透明位图上 */
    fun buildBitmap(): Bitmap {
        // createBitmap rejects zero sizes, so before layout (width and height 0) this yields a 1x1
        // bitmap instead.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        drawPaths(Canvas(bitmap))
        return bitmap
    }

    /**
     * The paint takes its settings at creation; an eraser paint gets only a width and CLEAR, no
     * color.
     */
    private fun newPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        if (mMode == Mode.ERASER) {
            strokeWidth = mEraserSize
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        } else {
            strokeWidth = mPenSize
            color = mPenColor
        }
    }

    private fun drawPaths(canvas: Canvas) {
        // Strokes go into an offscreen layer so CLEAR strokes clear stroke pixels only;
        // restoreToCount composites the layer back.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        for (info in mDrawingList) canvas.drawPath(info.path, info.paint)
        val path = mCurrentPath
        val paint = mCurrentPaint
        // The unfinished stroke is drawn last, above all committed strokes.
        if (path != null && paint != null) canvas.drawPath(path, paint)
        canvas.restoreToCount(saveCount)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawPaths(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mLastX = x
                mLastY = y
                mCurrentPath = Path().apply { moveTo(x, y) }
                mCurrentPaint = newPaint()
            }
            MotionEvent.ACTION_MOVE -> {
                // Smoothing: previous point as control, midpoint to the current point as end.
                // Example: last (10,10), now (30,20) gives quadTo(10,10,20,15).
                mCurrentPath?.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2)
                mLastX = x
                mLastY = y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val path = mCurrentPath
                val paint = mCurrentPaint
                if (path != null && paint != null) {
                    // Closes the gap from the last midpoint to the point where the finger lifted.
                    path.lineTo(x, y)
                    // An eraser stroke on an empty board is dropped, leaving the redo stack and
                    // callback untouched.
                    if (mMode == Mode.DRAW || mDrawingList.isNotEmpty()) {
                        mDrawingList.add(DrawingInfo(path, paint))
                        mRemovedList.clear()
                        mCallback?.onUndoRedoStackChanged()
                    }
                }
                mCurrentPath = null
                mCurrentPaint = null
                invalidate()
            }
        }
        // Consuming every action keeps the rest of the gesture coming to this view.
        return true
    }
}
