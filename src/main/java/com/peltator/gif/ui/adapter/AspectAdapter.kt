/*
 * Binds aspect options to list rows. Each row shows the item's title, and its isSelected flag
 * picks between selectedId with accent-colored text and resId with white text. Both branches set
 * the icon and the color, so a recycled row never keeps the previous row's look.
 */
package com.peltator.gif.ui.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.AspectModel

class AspectAdapter(data: MutableList<AspectModel>) :
    BaseQuickAdapter<AspectModel, BaseViewHolder>(R.layout.item_ascept, data) {

    override fun convert(holder: BaseViewHolder, item: AspectModel) {
        holder.setText(R.id.tv_aspect, item.title)
        if (item.isSelected) {
            holder.setImageResource(R.id.iv_aspect, item.selectedId)
            holder.setTextColor(
                R.id.tv_aspect,
                ContextCompat.getColor(context, R.color.colorAccent)
            )
        } else {
            holder.setImageResource(R.id.iv_aspect, item.resId)
            holder.setTextColor(R.id.tv_aspect, ContextCompat.getColor(context, R.color.white))
        }
    }
}
