/*
 * Pads a horizontal list at both ends, using the live adapter count when one is attached.
 */
package com.peltator.gif.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 横向列表首尾留白：第一项左侧、最后一项右侧各留 [edgeSpacing] 像素。
 */
class EdgeSpacingItemDecoration(private val edgeSpacing: Int, private val itemCount: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The constructor count is used only while no adapter is set; a single item gets spacing
        // on both sides.
        val count = parent.adapter?.itemCount ?: itemCount
        outRect.left = if (position == 0) edgeSpacing else 0
        outRect.right = if (position == count - 1) edgeSpacing else 0
    }
}
