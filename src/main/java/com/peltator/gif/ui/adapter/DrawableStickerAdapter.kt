/*
 * Shows one sticker thumbnail per row. Local stickers are decoded from assets with readAssetImage,
 * and the rest load from thumUrl through GlideUtils. A lock icon appears on every position after
 * the first for users who are not VIP.
 */
package com.peltator.gif.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.StickerDetailBean
import com.peltator.gif.ext.readAssetImage

class DrawableStickerAdapter(data: MutableList<StickerDetailBean>) :
    BaseQuickAdapter<StickerDetailBean, BaseViewHolder>(R.layout.item_drawable_sticker, data) {

    /**
     * Read once, on the first bind, and kept for the whole life of this adapter.
     */
    private val isVip by lazy { GifApplication.commonService.isVip }

    override fun convert(holder: BaseViewHolder, item: StickerDetailBean) {
        val iv_sticker = holder.getView<ImageView>(R.id.iv_sticker)
        if (item.isLocalSticker()) {
            iv_sticker.setImageBitmap(readAssetImage(item.thumUrl))
        } else {
            GlideUtils.loadImage(context, item.thumUrl, iv_sticker)
        }
        holder.setVisible(
            R.id.iv_lock,
            holder.adapterPosition >= 1 && !isVip
        )
    }
}
