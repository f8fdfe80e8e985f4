/*
 * Stacks a frame-number timeline, a frame strip overlaid by a range seek bar, and a sticker layer
 * list. onMeasure forces the width from the frame count and scale, ignoring the parent's width.
 * setScale, setFrameCount and setFrameList push their values into each child and request layout,
 * and the timeline's text is remeasured on a posted task.
 */
package com.peltator.gif.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.peltator.gif.widget.frameTrack.FrameContainerView
import com.peltator.gif.widget.frameTrack.FrameListView
import com.peltator.gif.widget.frameTrack.FrameTimelineView
import com.peltator.gif.widget.frameTrack.FrameTrackSeekBar
import com.peltator.gif.widget.frameTrack.StickerListView
import com.xiaopo.flying.sticker.Sticker
import kotlin.math.ceil
import kotlin.math.max

/**
 * 帧轨道（放在 FrameTrackScrollView 里横向滚动）：
 * 上面是帧序号时间线 [mTimeView]，中间是帧缩略图及选取帧段的 [mFrameTrackSeekBar]，
 * 下面是贴纸时长图层列表 [mStickerView]。宽度 = 帧数 × 单帧宽 × 缩放 + 左右留白。
 */
class FrameTrackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @JvmField
    val mTimeView: FrameTimelineView = FrameTimelineView(context)

    @JvmField
    val mFrameContainer: FrameContainerView = FrameContainerView(context)

    @JvmField
    val mFrameTrackSeekBar: FrameTrackSeekBar = FrameTrackSeekBar(context)

    @JvmField
    val mStickerView: StickerListView = StickerListView(context)

    private var mScale = 1f
    private var mFrameCount = 0
    private var mOnStickerLayerChange: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        // With clipping off, children may draw into the side padding that holds the spacing.
        clipToPadding = false
        addView(mTimeView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val frameLayout = FrameLayout(context)
        // The strip and the seek bar share one FrameLayout at one frame's height; the bar is added
        // second, so it is drawn on top and sees touches first.
        frameLayout.addView(
            mFrameContainer,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameListView.ONE_FRAME_WIDTH)
        )
        mFrameTrackSeekBar.setFillMode(false)
        mFrameTrackSeekBar.setDragMode(true)
        // 12 dp is converted to pixels and truncated, then passed with the one-frame size.
        mFrameTrackSeekBar.setDragBarSize(mFrameTrackSeekBar.resources.displayMetrics.density.times(12).toInt(), FrameListView.ONE_FRAME_WIDTH)
        frameLayout.addView(
            mFrameTrackSeekBar,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameListView.ONE_FRAME_WIDTH)
        )
        addView(frameLayout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(mStickerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The lambda reads mOnStickerLayerChange when it fires, so a callback set later still
        // receives layer changes.
        mStickerView.onLayerChange = { mOnStickerLayerChange?.invoke() }
    }

    fun getMFrameTrackSeekBar(): FrameTrackSeekBar = mFrameTrackSeekBar

    /** 帧段宽度（不含左右留白） */
    private fun contentWidth(): Int = max(1, ceil(mFrameCount * FrameListView.ONE_FRAME_WIDTH * mScale.toDouble()).toInt())

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Zero frames still give 1 px plus padding. Twenty frames at scale 0.5 give ten frame
        // widths, rounded up.
        val width = contentWidth() + paddingLeft + paddingRight
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    fun setScale(scale: Float) {
        // A zero or negative scale is ignored and keeps the previous one.
        if (scale <= 0f) return
        mScale = scale
        mTimeView.setScale(scale)
        mFrameContainer.zoomRvFrame(scale)
        requestLayout()
        invalidateTimeLineView()
    }

    fun setFrameCount(frameCount: Int) {
        // Width follows this count, not the size of the list given to setFrameList, so callers
        // keep the two in step.
        mFrameCount = frameCount
        mTimeView.setFrameCount(frameCount)
        mStickerView.setPictureSize(frameCount)
        requestLayout()
    }

    fun setFrameList(frameList: List<String>, resetTrackLimit: Boolean = false) {
        // Old pieces are cleared first, so reloading never stacks a second strip onto the first.
        mFrameContainer.removeAllViews()
        mFrameContainer.mFramePieceList.clear()
        if (frameList.isNotEmpty()) {
            mFrameContainer.addFrameList(ArrayList(frameList)) { }
            // New pieces take the current scale so a reload keeps the zoom.
            mFrameContainer.zoomRvFrame(mScale)
        }
        // Only on request are the seek bar and the sticker limits reset, so a plain reload keeps
        // the user's range.
        if (resetTrackLimit) {
            mFrameTrackSeekBar.resetValue()
            mStickerView.resetLimit(true)
        }
        requestLayout()
        invalidateTimeLineView()
    }

    fun setStickerList(stickers: ArrayList<Sticker>) {
        mStickerView.setStickerList(stickers)
    }

    fun updateSticker(sticker: Sticker?) {
        mStickerView.updateSticker(sticker)
    }

    fun invalidateTimeLineView() {
        // The remeasure is posted to the timeline's queue, not run inline.
        mTimeView.post {
            mTimeView.measureText(true)
            mTimeView.invalidate()
        }
    }

    fun setOnStickerLayerChangeCallback(callback: (() -> Unit)?) {
        mOnStickerLayerChange = callback
    }
}
