/*
 * Binds canvas type choices, each showing the icon and label its CanvasType supplies. The position
 * given as lastIndex, or later through setSelect, marks both icon and label as selected, and
 * setSelect redraws every row.
 */
package com.peltator.gif.ui.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.CanvasType

class CanvasAdapter(data: MutableList<CanvasType>, lastIndex: Int) :
    BaseQuickAdapter<CanvasType, BaseViewHolder>(R.layout.item_canvas, data) {

    private var selectPosition: Int = lastIndex

    override fun convert(holder: BaseViewHolder, item: CanvasType) {
        val ivCanvas = holder.getView<ImageView>(R.id.iv_canvas)
        ivCanvas.setImageResource(item.drawableRes())
        ivCanvas.isSelected = holder.adapterPosition == selectPosition
        val tvCanvas = holder.getView<TextView>(R.id.tv_canvas)
        tvCanvas.text = item.label()
        tvCanvas.isSelected = holder.adapterPosition == selectPosition

        // The VIP badge shows only for types that CanvasType.isShapeStyle accepts.
        holder.setVisible(
            R.id.iv_vip,
            CanvasType.isShapeStyle(item)
        )
    }

    /**
     * Reads the backing list directly, so an out-of-range position throws.
     */
    override fun getItem(position: Int): CanvasType = data[position]

    fun setSelect(position: Int) {
        selectPosition = position
        notifyDataSetChanged()
    }
}
