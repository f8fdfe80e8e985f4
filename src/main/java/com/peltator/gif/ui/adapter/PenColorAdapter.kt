/*
 * Shows a row of pen color swatches and outlines one selected position in white; the selection
 * starts at the first swatch and moves only through setSelect, which rebinds every row.
 */
package com.peltator.gif.ui.adapter

import am.widget.shapeimageview.ShapeImageView
import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R

class PenColorAdapter(data: MutableList<Int>) :
        BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_pen_color, data) {

    private var selectPosition = 0

    override fun convert(holder: BaseViewHolder, item: Int) {
        val iv = holder.getView<ShapeImageView>(R.id.iv_pen_color)
        iv.setBackgroundColor(item)
        if (holder.adapterPosition == selectPosition) {
            iv.setBorderColor(Color.WHITE)
            // A selected white swatch gets a light grey fill so it stays visible inside its white
            // border.
            if (item == Color.WHITE) {
                iv.setBackgroundColor(Color.parseColor("#E7E7E7"))
            }
        } else {
            iv.setBorderColor(Color.TRANSPARENT)
        }

    }

    fun setSelect(position: Int) {
        this.selectPosition = position
        notifyDataSetChanged()
    }
}
