/*
 * Shows one row of frame images as a horizontal RecyclerView whose layout manager refuses
 * horizontal scrolling. Paths reach the adapter through setList, which also keeps them as the
 * source list for zoom, or through setNewInstance, which replaces only what is displayed. zoom
 * resamples the source list for a scale at most once per throttle window. Each item is a square
 * ImageView, ONE_FRAME_WIDTH pixels on a side, loaded through GlideUtils.
 */
package com.peltator.gif.widget.frameTrack

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.utils.GlideUtils
import com.common.component.utils.UiUtils
import com.peltator.gif.app.GifApplication
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class FrameListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * Source list that zoom samples from; only setList updates it.
     */
    private val mFramePathList: MutableList<String> = mutableListOf<String>()
    private var mFramePiece:FramePiece ?= null
    private var mFrameAdapter: FrameAdapter
    init {

        layoutManager = object :
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }

        mFrameAdapter = FrameAdapter()
        adapter = mFrameAdapter
    }

    var onItemClick: ((framePiece: FramePiece) -> Unit)? = null

    /**
     * Pixel width the piece had when added, assigned by FrameContainerView.
     */
    var originalWidth = 0

    /**
     * Height is fixed at one frame width, and width is the spec's size whatever its mode.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)

        setMeasuredDimension(
            MeasureSpec.getSize(widthSpec),
            ONE_FRAME_WIDTH
        )
    }

    fun setList(list: List<String>) {
        mFramePathList.clear()
        mFramePathList.addAll(list)

        mFrameAdapter.setList(list)
    }

    fun setFramePiece(framePiece: FramePiece){
        mFramePiece = framePiece
    }

    /**
     * Assigned by FrameContainerView; zoom also overwrites mScale.
     */
    var mScale = 1F
    var mPieceScale = 1F

    fun setNewInstance(list: List<String>) {
        mFrameAdapter.setList(list)
    }

    private var mLastZoomTime = 0L

    fun zoom(scale: Float) {
        mScale = scale
        val nowTime = System.nanoTime()

        // 15,000,000 ns is 15 ms; calls within that time of the previous resample update only
        // mScale.
        if (nowTime - mLastZoomTime > 15000000L) {

            // Uses the same sampling as FrameContainerView.zoomRvFrame. Example: 8 paths at scale
            // 0.5 give 4 frames and span 8 / 3 ≈ 2.67, so the picked indices are 0, 2, 5, 7. The
            // source list must be non-empty, because first() throws otherwise.
            val newCount = ceil(mFramePathList.size * scale).toInt()
            val newFrameCount = max(1, min(mFramePathList.size, newCount))

            // Sample evenly spaced frames, always keeping the first and the last one
            val framePathList = ArrayList<String>()
            framePathList.add(mFramePathList.first())

            val span = mFramePathList.size.toDouble() / (newFrameCount.toDouble() - 1)

            for (i in 1 until newFrameCount - 1) {
                val index = (i * span).toInt()
                framePathList.add(mFramePathList[if (index >= mFramePathList.size) mFramePathList.size - 1 else index])
            }
            framePathList.add(mFramePathList.last())

            mFrameAdapter.setList(framePathList)
            mLastZoomTime = System.nanoTime()
        }
    }

    companion object {
        /**
         * Computed once, on first access to the companion object, so GifApplication.context must
         * be available by then; the value is an eighth of UiUtils.getScreenWidth's result.
         */
        val ONE_FRAME_WIDTH = UiUtils.getScreenWidth(GifApplication.context) / 8
    }


    class FrameAdapter :
        RecyclerView.Adapter<FrameAdapter.FrameHolder>() {
        /**
         * Null until the first setList call, which getItemCount reports as zero items.
         */
        private var data: List<String>? = null

        fun setList(list: List<String>) {
            data = list

            // Rebinds every row, because the whole list is swapped at once.
            notifyDataSetChanged()
        }

        /**
         * Each holder wraps a square ImageView, which is what lets onBindViewHolder cast itemView
         * to ImageView.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FrameHolder {
            val params =
                ViewGroup.LayoutParams(
                    ONE_FRAME_WIDTH,
                    ONE_FRAME_WIDTH
                )
            val image = ImageView(parent.context)
            image.layoutParams = params
            return FrameHolder(image)
        }

        override fun onBindViewHolder(holder: FrameHolder, position: Int) {
            data?.let {
                // getOrNull leaves a row blank instead of throwing when position is past the end
                // of the list.
                it.getOrNull(position)?.let {
                    GlideUtils.loadImageWithSize(
                        holder.itemView.context,
                        it,
                        ONE_FRAME_WIDTH,
                        ONE_FRAME_WIDTH,
                        holder.itemView as ImageView
                    )
                }
            }
        }

        override fun getItemCount(): Int = data?.size ?: 0

        inner class FrameHolder(itemView: ImageView) : ViewHolder(itemView)

    }
}
