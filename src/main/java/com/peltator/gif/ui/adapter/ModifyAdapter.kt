/*
 * Lists editing options as icon-and-label cells with one selected position held in selectPosition,
 * whose setter rebinds all rows when the value changes. Position 0 is styled apart, with 10dp
 * padding and its own selector background.
 */
package com.peltator.gif.ui.adapter

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.bean.ModifyType

class ModifyAdapter(data: MutableList<ModifyType>) : BaseQuickAdapter<ModifyType, BaseViewHolder>(R.layout.item_modify, data) {

    override fun convert(helper: BaseViewHolder, item: ModifyType) {
        val ivFilter = helper.getView<ImageView>(R.id.iv_modify)
        // isSelected lets a state-list drawable on the view show the highlight.
        ivFilter.isSelected = helper.adapterPosition == selectPosition
        ivFilter.setImageDrawable(ContextCompat.getDrawable(context, item.drawable))
        // Both branches set padding and background because a recycled view keeps whatever the row
        // it last showed had set.
        if (helper.adapterPosition == 0) {
            val padding = UiUtils.dp2px(context, 10)
            ivFilter.setPadding(padding, padding, padding, padding)
            ivFilter.background = ContextCompat.getDrawable(context, R.drawable.selector_modify_none)
        } else {
            ivFilter.setPadding(0, 0, 0, 0)
            ivFilter.background = null
        }
        helper.setText(R.id.tv_modify, item.label)
    }

    var selectPosition: Int = 0
        set(value) {
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }
}
