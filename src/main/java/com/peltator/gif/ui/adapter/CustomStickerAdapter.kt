/*
 * Binds custom stickers loaded from their originalUrl, with the lock icon hidden on every row.
 */
package com.peltator.gif.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.peltator.gif.R
import com.peltator.gif.bean.StickerDetailBean

class CustomStickerAdapter(data: MutableList<StickerDetailBean>) :
    BaseQuickAdapter<StickerDetailBean, BaseViewHolder>(R.layout.item_drawable_sticker, data) {

    override fun convert(holder: BaseViewHolder, item: StickerDetailBean) {
        val ivSticker = holder.getView<ImageView>(R.id.iv_sticker)
        // Position 0 is always the add button whatever its item holds, so real stickers start at
        // position 1.
        if (holder.adapterPosition == 0) {
            ivSticker.setImageResource(R.mipmap.ic_custom_sticker_add)
        } else {
            GlideUtils.loadImage(context, item.originalUrl, ivSticker)
        }
        holder.setVisible(R.id.iv_lock, false)
    }
}
