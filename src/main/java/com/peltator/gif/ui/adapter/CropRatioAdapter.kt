/*
 * Binds crop ratio choices with the icon and label from each CropRatio, marking the selected row
 * on both views. selectItem moves the selection and returns the chosen crop mode so the caller can
 * apply it to the crop view.
 */
package com.peltator.gif.ui.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.CropRatio
import com.peltator.gif.widget.cut.CropView

class CropRatioAdapter(data: MutableList<CropRatio>) :
    BaseQuickAdapter<CropRatio, BaseViewHolder>(R.layout.item_crop_ratio, data) {

    /**
     * The first ratio starts selected; no constructor argument changes it.
     */
    private var selectPosition = 0

    override fun convert(holder: BaseViewHolder, item: CropRatio) {
        val ivCanvas = holder.getView<ImageView>(R.id.iv_canvas)
        ivCanvas.setImageResource(item.drawable)
        ivCanvas.isSelected = holder.adapterPosition == selectPosition
        val tvCanvas = holder.getView<TextView>(R.id.tv_canvas)
        tvCanvas.text = item.label
        tvCanvas.isSelected = holder.adapterPosition == selectPosition
    }

    override fun getItem(position: Int): CropRatio = data[position]

    /**
     * 选项发生变化
     * @param position Int
     * @return CropView.CropModeEnum?
     */
    fun selectItem(position: Int): CropView.CropModeEnum? {
        // A repeated tap on the current position returns null and skips the redraw; for example,
        // selecting 2 while 2 is selected gives null.
        if (selectPosition != position) {
            selectPosition = position
            notifyDataSetChanged()
            return getItem(position).cropMode
        }
        return null
    }
}
