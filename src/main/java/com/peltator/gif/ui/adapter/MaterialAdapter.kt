/*
 * Shows each segment of materials as one card, with its first item's image as the cover, a 1-based
 * segment number and the count of items in the segment.
 */
package com.peltator.gif.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.MyBitmapFactory
import com.peltator.gif.R
import com.peltator.gif.bean.MaterialBean

class MaterialAdapter(data: MutableList<MutableList<MaterialBean>>) :
        BaseQuickAdapter<MutableList<MaterialBean>, BaseViewHolder>(R.layout.item_material, data) {
    override fun convert(holder: BaseViewHolder, item: MutableList<MaterialBean>) {
        // item[0] requires every segment to be non-empty, and the cover is decoded from file
        // synchronously while binding.
        holder.setImageBitmap(R.id.siv_cover, MyBitmapFactory.decodeFile(item[0].newPath))
                .setText(R.id.tv_order, "第${holder.adapterPosition + 1}段")
                .setText(R.id.tv_num, "${item.size}张")
    }
}
