/*
 * Lays out result actions as tiles sized from the screen width, each showing the icon and text
 * that its item supplies.
 */
package com.peltator.gif.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.bean.ResultHandler

class ResultHandlerAdapter(data: MutableList<ResultHandler>) :
        BaseQuickAdapter<ResultHandler, BaseViewHolder>(R.layout.item_result_handler, data) {

    override fun convert(holder: BaseViewHolder, item: ResultHandler) {
        val width = UiUtils.getScreenWidth(context).toFloat()
        // On a 1080 px screen each tile is 1080 / 4.5 = 240 px wide, so a row fits four and a half
        // tiles.
        holder.itemView.layoutParams.width = (width / 4.5f).toInt()

        holder.setImageResource(R.id.iv_result_handler, item.icon())
                .setText(R.id.tv_result_handler, item.text())
    }
}
