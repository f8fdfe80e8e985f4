/*
 * Lays out a horizontal strip of FrameListView children, one per frame list added, placed edge to
 * edge. addFrameList creates a child and a FramePiece that records its width and its start and end
 * positions, then appends it to mFramePieceList. Measuring, layout, zoom and relayout all walk
 * that list in insertion order. zoomRvFrame resamples each piece's paths for a scale and pushes
 * them into its view. relayout shrinks one piece and repositions every child at once, without
 * waiting for a layout pass.
 */
package com.peltator.gif.widget.frameTrack

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import com.common.component.utils.UiUtils
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class FrameContainerView : ViewGroup {
    constructor(context: Context) : super(context) {
        onInitialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        onInitialize(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        onInitialize(context)
    }

    /**
     * Insertion order is layout order: each piece starts where the previous one ends, and the
     * first piece's currentLeft sets where the whole strip begins.
     */
    val mFramePieceList = ArrayList<FramePiece>()
    /**
     * Pixel width of one frame, taken from UiUtils.dp2px for 40; it sets the width each frame adds
     * to a piece and this container's measured height.
     */
    private var mOneFrameWidth = 0

    private fun onInitialize(context: Context) {
        mOneFrameWidth = UiUtils.dp2px(context, 40)

    }

    /**
     * frameList must be non-empty for a later zoomRvFrame, which calls first() and last() on it.
     * Example with a frame width of 120: a first list of 5 frames gets original and current bounds
     * from paddingLeft to paddingLeft + 600, and a following list of 3 frames starts at that right
     * edge and spans 360 more.
     */
    fun addFrameList(frameList: ArrayList<String>, onItemClick: (framePiece: FramePiece) -> Unit) {
        val frameRv = FrameListView(context)
        frameRv.originalWidth = frameList.size * mOneFrameWidth

        val framePiece = if (mFramePieceList.isEmpty()) {
            FramePiece(
                frameRv,
                frameList,
                frameList.size * mOneFrameWidth,
                paddingLeft,
                paddingLeft + frameList.size * mOneFrameWidth,
                paddingLeft,
                paddingLeft + frameList.size * mOneFrameWidth
            )
        } else {
            // Chains from the previous piece's original right edge, so relayout calls that moved
            // currentLeft or currentRight do not shift where new pieces begin.
            val lastFrame = mFramePieceList.last()
            FramePiece(
                frameRv,
                frameList,
                frameList.size * mOneFrameWidth,
                lastFrame.originalRight,
                lastFrame.originalRight + frameList.size * mOneFrameWidth,
                lastFrame.originalRight,
                lastFrame.originalRight + frameList.size * mOneFrameWidth
            )
        }
        mFramePieceList.add(framePiece)

        frameRv.setFramePiece(framePiece)
        frameRv.onItemClick = onItemClick
        addView(frameRv, makeLayoutParams())
    }

    /**
     * Last zoom scale; relayout multiplies every child's width by it.
     */
    private var mScale = 1F
    fun zoomRvFrame(scale: Float) {
        mScale = scale
        val nowTime = System.nanoTime()

        // Calls inside the throttle window since the previous resample only update mScale, and the
        // views keep their old lists.
        if (nowTime - mLastZoomTime > 10) {
            mFramePieceList.forEach { framePiece ->
                val originalPath = framePiece.frameList

                // Example: 10 frames at scale 0.5 give newCount 5 and span 10 / 4 = 2.5, so the
                // inner indices are 2, 5 and 7 and the result is frames 0, 2, 5, 7, 9. Scales
                // above 1 are capped at the full frame count.
                val newCount = ceil(originalPath.size * scale).toInt()
                val newFrameCount =
                    max(1, min(originalPath.size, newCount))

                // Sample evenly spaced frames, always keeping the first and the last one
                val framePathList = ArrayList<String>()
                framePathList.add(originalPath.first())

                val span = originalPath.size.toDouble() / (newFrameCount.toDouble() - 1)

                for (i in 1 until newFrameCount - 1) {
                    val index = (i * span).toInt()
                    framePathList.add(originalPath[if (index >= originalPath.size) originalPath.size - 1 else index])
                }
                framePathList.add(originalPath.last())
                framePiece.frameView.mScale = mScale
                framePiece.frameView.originalWidth = framePiece.originalWidth
                framePiece.frameView.setNewInstance(framePathList)
            }
            // The timestamp is taken after resampling, so the throttle window counts from the end
            // of the work.
            mLastZoomTime = System.nanoTime()
        }
    }

    private var mLastZoomTime = 0L

    /**
     * Only shrinking is accepted: if right - left is at least the piece's original width, nothing
     * changes. Example: originalWidth 600, left 100 and right 400 give pieceRatio 0.5, and at
     * mScale 1 that child becomes 300 wide.
     */
    fun relayout(framePiece: FramePiece, left: Int, right: Int) {

        // FramePiece is a data class, so this match uses field equality, and the lambda works on
        // the instance found in the list.
        mFramePieceList.firstOrNull { it == framePiece }?.let { framePiece ->
            val width = right - left
            if (width >= framePiece.originalWidth) {
                return
            }
            framePiece.currentLeft = left
            framePiece.currentRight = right
            framePiece.pieceRatio = width.toFloat() / framePiece.originalWidth
            framePiece.frameView.mPieceScale = framePiece.pieceRatio
            var lastLayoutPosition = 0
            Log.e(
                "======",
                "relayout originalLeft ${framePiece.originalLeft} originalLeft ${framePiece.originalRight} pieceRatio ${framePiece.pieceRatio} 计算left ${left} 计算right${right}"
            )

            // Sets every child's bounds directly with layout(). Each child is originalWidth × its
            // own pieceRatio × mScale wide. The first child starts at its currentLeft and the rest
            // are packed after it. A later onLayout pass uses measured widths instead and replaces
            // these bounds.
            mFramePieceList.forEachIndexed { index, piece ->
                val view = piece.frameView

                if (index == 0) {
                    view.layout(
                        piece.currentLeft + 0,
                        0,
                        (piece.currentLeft + piece.originalWidth * piece.pieceRatio * mScale).toInt(),
                        measuredHeight
                    )
                    lastLayoutPosition =
                        (piece.currentLeft + piece.originalWidth * piece.pieceRatio * mScale).toInt()
                } else {
                    view.layout(
                        lastLayoutPosition + 0,
                        0,
                        (lastLayoutPosition + piece.originalWidth * piece.pieceRatio * mScale).toInt(),
                        measuredHeight
                    )
                    lastLayoutPosition += (piece.originalWidth * piece.pieceRatio * mScale).toInt()
                }

                Log.e(
                    "======",
                    "FramContainer currentRv l r ${framePiece.currentLeft} ${framePiece.currentRight} ${piece.frameView.measuredWidth}"
                )
            }
        }
    }

    private fun makeLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Children are measured with this container's own specs. The container then takes the full
     * width the spec allows and a height of one frame width, whatever the children need.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            mOneFrameWidth
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layout()
    }

    /**
     * Unlike relayout, widths come from each child's measured width, and only the first piece's
     * currentLeft is used; each later piece begins at the previous child's right edge. Every child
     * fills the container's measured height.
     */
    private fun layout() {
        var lastLayoutPosition = 0

        mFramePieceList.forEachIndexed { index, listView ->

            if (index == 0) {
                listView.frameView.layout(
                    listView.currentLeft + 0,
                    0,
                    listView.currentLeft + listView.frameView.measuredWidth,
                    measuredHeight
                )
                lastLayoutPosition = listView.currentLeft + listView.frameView.measuredWidth
            } else {
                listView.frameView.layout(
                    lastLayoutPosition + 0,
                    0,
                    lastLayoutPosition + 0 + listView.frameView.measuredWidth,
                    measuredHeight
                )
                lastLayoutPosition += listView.frameView.measuredWidth + 0
            }

            Log.e(
                "======",
                "FramContainer layout rv list left ${listView.currentLeft} right $lastLayoutPosition measuredWidth ${listView.frameView.measuredWidth}  originalWidth ${listView.originalWidth}"
            )
        }
    }
}
