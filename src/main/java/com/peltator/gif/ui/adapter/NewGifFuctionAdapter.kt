/*
 * Binds function tiles, each showing its bean's icon and label, and sizes every tile from the
 * screen width; isHorizontal switches all tiles between a narrow strip width and a four-per-row
 * grid width.
 */
package com.peltator.gif.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.bean.FuctionBean

class NewGifFuctionAdapter(val datas: MutableList<FuctionBean>) : BaseQuickAdapter<FuctionBean, BaseViewHolder>
    (R.layout.item_functions, datas) {

    override fun convert(holder: BaseViewHolder, item: FuctionBean) {
        val width = UiUtils.getScreenWidth(context)
        // On a 1080 px screen a horizontal tile is 1080 / 5.5 = 196 px wide, and a grid tile is
        // 1080 / 4 = 270 px.
        holder.itemView.layoutParams.width = if (isHorizontal) {
            (width / 5.5).toInt()
        } else {
            width / 4
        }
        holder.setImageResource(R.id.iv_function, item.image)
                .setText(R.id.tv_function, item.detail)
    }

    var isHorizontal: Boolean = false
        set(value) {
            // Only a real change rebinds the rows, so setting the same value again does nothing.
            if (value != field) {
                field = value
                notifyItemRangeChanged(0, datas.size)
            }
        }
}
