/*
 * Shows one selectable cell per FpsType, highlighting the cell whose fps equals selectedFps and
 * showing the recommend label only on the value 10. Assigning a different selectedFps rebinds
 * every row, so callers move the highlight just by setting it.
 */
package com.peltator.gif.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.FpsType

class FpsPreviewAdapter(data: MutableList<FpsType>, lastSelectedFps: Int) :
    BaseQuickAdapter<FpsType, BaseViewHolder>(R.layout.item_preview_fps, data) {
    override fun convert(holder: BaseViewHolder, item: FpsType) {
        val tvFps: TextView = holder.getView(R.id.tv_preview_fps)
        tvFps.text = "${item.fps()}"
        tvFps.isSelected = item.fps() == selectedFps
        holder.setVisible(R.id.tv_recommend_value, item.fps() == 10)
    }

    var selectedFps: Int = lastSelectedFps
        set(value) {
            // Equal values are ignored, so re-selecting the current fps does not trigger a full
            // rebind.
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }
}
