/*
 * Draws a row of frame labels such as "1f " spread across the view's width, for use as a timeline
 * strip. Label spacing comes from the drawn width of "000" at 10sp together with
 * FrameListView.ONE_FRAME_WIDTH, and the view's height is the text height plus vertical padding.
 * setFrameCount stores a new positive count and posts a rebuild to run after layout. onDraw calls
 * measureText on every pass, which rebuilds the label list only when the number of slots or the
 * width changes, then draws each label one fixed step apart. setScale changes only the values
 * shown on the labels, not how many labels appear.
 */
package com.peltator.gif.widget.frameTrack

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class FrameTimelineView  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(
    context,
    attrs,
    defStyleAttr
) {
    private val paint: Paint = Paint(
        Paint.ANTI_ALIAS_FLAG
    )
    private var frameCount = 0
    private val textSize = Point()
    private val cursorRect = Rect()
    private var cursorSize = 3f
    private var spaceSize = 0f
    private var oSpaceSize = 0f
    private val frameIndexList = ArrayList<String>()
    
    private var mLastVisibleWidth = 0
    
    private var scale = 1f
    
    init {
        onInitialize(context)
    }
    
    private fun onInitialize(context: Context) {
        paint.strokeWidth = 3f
        paint.color = Color.parseColor("#66FFFFFF")
        paint.textSize = applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 10f
        )
        val bounds = Rect()
        paint.getTextBounds(
            "000", 0, 3, bounds
        )
        textSize.x = bounds.width()
        textSize.y = bounds.height()
        // One label plus this gap spans exactly one frame width, so by default labels line up with
        // frames; spaceSize starts equal to this and is only scaled from it later.
        oSpaceSize = FrameListView.ONE_FRAME_WIDTH.toFloat() - textSize.x
        spaceSize = oSpaceSize
        cursorSize = applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2f
        )
        cursorRect.set(
            0,
            0,
            (textSize.x / 2f).toInt(),
            cursorSize.toInt()
        )
    }
    
    /**
     * The width is taken as given by the parent, while the height is fixed to a single line of
     * text.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            textSize.y + this.paddingTop + this.paddingBottom
        )
    }
    
    private fun applyDimension(unit: Int, value: Float): Float {
        return TypedValue.applyDimension(
            unit, value,
            (if (context == null) Resources.getSystem() else context.resources)
            .displayMetrics
        )
    }
    
    fun setFrameCount(frameCount: Int) {
        // Counts of zero or below, and a repeat of the current count, are ignored with no redraw.
        if (frameCount > 0 && this.frameCount != frameCount) {
            this.frameCount = frameCount
            // Posting defers the work until measuredWidth is set, and records that width as the
            // baseline so the next measureText does not treat it as a resize.
            post {
                frameIndexList.clear()
                mLastVisibleWidth = measuredWidth - this@FrameTimelineView.paddingLeft - this@FrameTimelineView.paddingRight
                measureText(false)
                invalidate()
            }
        }
    }
    
    fun setScale(scale: Float) {
        // Values outside (0, 1] are dropped silently, and nothing is invalidated, so a new scale
        // is only seen on the next rebuild of the list.
        if (scale > 0f && scale <= 1f) this.scale = scale
    }
    
    fun measureText(recoveryDefault: Boolean = false): Int {
        if (frameCount <= 0) {
            frameIndexList.clear()
            return 0
        }
        val maxWidth =
            measuredWidth - this@FrameTimelineView.paddingLeft - this@FrameTimelineView.paddingRight
        // For example, a visible width of 250 with a frame width of 100 gives ceil(2.5) = 3 slots.
        var count = ceil(
            maxWidth.toFloat() / FrameListView.ONE_FRAME_WIDTH.toFloat()
        ).toInt()
        // Restores the default spacing and always rebuilds, skipping the resize checks below.
        if (recoveryDefault) {
            frameIndexList.clear()
            spaceSize = oSpaceSize
            if (count > 1) {
                val want = ceil(frameCount * scale).toInt()
                val realWant = max(1, min(frameCount, want))
                // With frameCount 10 and scale 1, want is 10 and the step is 10/9, so slot 1 gets
                // (1.11).toInt() = 1 and is shown as "2f ".
                val appendValue = frameCount * 1.0 / (realWant - 1)
                for (i in 0 until count) {
                    val value = i + 1
                    if (i == 0) frameIndexList.add("${value}f ")
                    else if (i == count - 1) frameIndexList.add("${frameCount}f ")
                    else {
                        var aValue = (i * appendValue).toInt()
                        // This clamp keeps middle labels within 1..frameCount, while the first
                        // label is always "1f " and the last is always the total.
                        if (aValue >= frameCount) aValue = frameCount - 1
                        frameIndexList.add("${aValue + 1}f ")
                    }
                }
            } else frameIndexList.add("1f ")
            return count
        }
        
        // An unchanged slot count reuses the existing list, so onDraw does not rebuild it on every
        // frame.
        if (frameIndexList.size == count) return count
        if (frameIndexList.isNotEmpty()) {
            // A width change under 5px keeps the old labels, and returns the list size so that
            // onDraw indexes only entries that exist.
            if (abs(mLastVisibleWidth - maxWidth) < 5) return frameIndexList.size
            // Tighten the spacing when the visible width shrank, widen it when it grew
            spaceSize = if (mLastVisibleWidth > maxWidth) {
                oSpaceSize * 0.75f
            } else oSpaceSize * 1.25f
            // After a resize the slots are counted with the adjusted step rather than the frame
            // width, and this width becomes the new baseline.
            count = ceil(maxWidth.toFloat() / (spaceSize + textSize.x)).toInt()
            mLastVisibleWidth = maxWidth
        }
        
        frameIndexList.clear()
        if (count > 1) {
            val want = ceil(frameCount * scale).toInt()
            val realWant = max(1, min(frameCount, want))
            val appendValue = frameCount * 1.0 / (realWant - 1)
            for (i in 0 until count) {
                val value = i + 1
                if (i == 0) frameIndexList.add("${value}f ")
                else if (i == count - 1) frameIndexList.add("${frameCount}f ")
                else {
                    var aValue = (i * appendValue).toInt()
                    if (aValue >= frameCount) aValue = frameCount - 1
                    frameIndexList.add("${aValue + 1}f ")
                }
            }
        } else frameIndexList.add("1f ")
        
        return count
    }
    
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val count = measureText()
        if (count > 0) {
            for (i in 0 until count) {
                canvas?.drawText(
                    frameIndexList[i],
                    this@FrameTimelineView.paddingLeft + (textSize.x + spaceSize) * i,
                    (measuredHeight + textSize.y) / 2.0f, paint
                    )
            }
        }
    }
}
