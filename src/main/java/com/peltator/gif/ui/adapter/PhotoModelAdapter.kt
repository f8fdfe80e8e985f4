/*
 * Shows one image per model type, choosing the item's selected or normal drawable from its
 * isSelected flag, so selection is kept in the beans and appears when a row is rebound.
 */
package com.peltator.gif.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.ModelTypeBean

class PhotoModelAdapter(data: MutableList<ModelTypeBean>?) :
    BaseQuickAdapter<ModelTypeBean, BaseViewHolder>(R.layout.item_piece_photo, data) {

    override fun convert(holder: BaseViewHolder, item: ModelTypeBean) {
        if (item.isSelected) {
            holder.setImageResource(R.id.model_photo, item.selectedResId)
        } else {
            holder.setImageResource(R.id.model_photo, item.resId)
        }
    }
}
