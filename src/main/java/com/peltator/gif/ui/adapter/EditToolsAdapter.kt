/*
 * Lists EditType tools and marks one with an indicator. selectItem stores a position and rebinds
 * every row, and convert shows the indicator where adapterPosition matches.
 */
package com.peltator.gif.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.UiUtils
import com.peltator.gif.BuildConfig
import com.peltator.gif.R
import com.peltator.gif.bean.EditType

class EditToolsAdapter(data: MutableList<EditType>) :
    BaseQuickAdapter<EditType, BaseViewHolder>(R.layout.item_edit_type, data) {

    /**
     * Starts at 0, so the first tool is marked until selectItem is called.
     */
    private var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: EditType) {

        // Without GOOGLE_MARKET, each row's width is the screen width divided by 6.5, so a 1080px
        // screen gives 166px. With it, the row is sized by 14dp padding at the sides and 8dp at
        // the top and bottom.
        if (BuildConfig.GOOGLE_MARKET) {
            holder.itemView.setPadding(
                UiUtils.dp2px(context, 14), UiUtils.dp2px(context, 8),
                UiUtils.dp2px(context, 14), UiUtils.dp2px(context, 8)
            )
        } else {
            holder.itemView.layoutParams.width = (UiUtils.getScreenWidth(context) / 6.5f).toInt()
        }

        holder.run {
            setVisible(R.id.indicator, selectedPosition == adapterPosition)
            getView<TextView>(R.id.tv_name).text = item.text()
        }
    }

    override fun getItem(position: Int): EditType {
        return data[position]
    }

    fun selectItem(position: Int) {
        if (position != selectedPosition) {
            selectedPosition = position
            // Rebinds all rows so both the old and the new position redraw their indicator.
            // Selecting the current position again does nothing.
            notifyDataSetChanged()
        }
    }
}
