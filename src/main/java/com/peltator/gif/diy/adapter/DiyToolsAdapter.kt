/*
 * Adapter for a row of DiyType tabs, each a quarter of the screen wide, showing an indicator on
 * one selected position and moving it when selectItem is called.
 */
package com.peltator.gif.diy.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.diy.bean.DiyType

class DiyToolsAdapter : BaseQuickAdapter<DiyType, BaseViewHolder> {

    /**
     * Starts at 0, so the first tab shows the indicator before any selection.
     */
    private var selectedPosition = 0

    constructor(data: MutableList<DiyType>) : super(R.layout.item_edit_type, data)

    override fun convert(holder: BaseViewHolder, item: DiyType) {
        holder.itemView.layoutParams.width = (UiUtils.getScreenWidth(context) / 4f).toInt()
        holder.setVisible(R.id.indicator, selectedPosition == holder.adapterPosition)
        holder.getView<TextView>(R.id.tv_name).text = item.text()
    }

    override fun getItem(position: Int): DiyType {
        return data[position]
    }

    fun selectItem(position: Int) {
        if (position == selectedPosition) {
            return
        }
        selectedPosition = position
        // A full refresh rebinds every cell, hiding the old indicator and showing the new one.
        notifyDataSetChanged()
    }
}
