/*
 * Shows a thumbnail for each typeface, tinted main red when active and white otherwise.
 * setItemSelected marks as active exactly those items whose typeface equals the given one, and
 * refreshes only the rows whose flag changed.
 */
package com.peltator.gif.ui.adapter

import android.graphics.Typeface
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.peltator.gif.R
import com.peltator.gif.bean.StickerTypeface

class StickerTypefaceAdapter(data: MutableList<StickerTypeface>) :
    BaseQuickAdapter<StickerTypeface, BaseViewHolder>(R.layout.item_sticker_typeface, data) {
    override fun convert(helper: BaseViewHolder, item: StickerTypeface) {
        val iv = helper.getView<ImageView>(R.id.iv_sticker_typeface)
        GlideUtils.loadImage(context, item.thumb, iv)
        if (item.isActive) {
            iv.setColorFilter(ContextCompat.getColor(context, R.color.main_color_red))
        } else {
            iv.setColorFilter(ContextCompat.getColor(context, R.color.white))
        }
    }

    /**
     * Indexes the list directly, so an out-of-range position throws rather than returning null.
     */
    override fun getItem(position: Int): StickerTypeface {
        return data[position]
    }

    fun setItemSelected(typeface: Typeface) {
        data.forEachIndexed { index, item ->
            val active = typeface == item.typeface
            // Comparing before writing keeps unchanged rows from rebinding.
            if (item.isActive != active) {
                item.isActive = active
                notifyItemChanged(index)
            }
        }
    }
}
