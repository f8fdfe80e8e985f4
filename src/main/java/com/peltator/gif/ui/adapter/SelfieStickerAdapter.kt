/*
 * Lists selfie stickers with a rounded border that turns red on the selected position. The first
 * row is a fixed none entry that shows a local icon instead of a loaded thumbnail. selectItem
 * moves the selection and returns the newly chosen bean.
 */
package com.peltator.gif.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.bean.SelfieStickerBean

class SelfieStickerAdapter :
        BaseQuickAdapter<SelfieStickerBean, BaseViewHolder>(R.layout.item_selfie_sticker) {
    /**
     * 选中标识
     */
    private var mSelectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: SelfieStickerBean) {
        // A new drawable on each bind gives a transparent 4 dp rounded outline with a 2 dp stroke,
        // which is red only on the selected row.
        val shape = GradientDrawable()
        shape.setColor(Color.TRANSPARENT)
        shape.cornerRadius =  UiUtils.dp2px(context, 4).toFloat()// 圆角半径，单位为像素
        val frameLayout = holder.getView<FrameLayout>(R.id.fl_border)
        if (holder.adapterPosition == mSelectedPosition) {
            shape.setStroke(UiUtils.dp2px(context, 2), ContextCompat.getColor(context, R.color.main_color_red))
        } else {
            shape.setStroke(UiUtils.dp2px(context, 2), Color.TRANSPARENT)
        }
        frameLayout.background = shape
        holder.setText(com.quarivik.commons.R.id.tv_title, item.title + "")
        val iv = holder.getView<ImageView>(R.id.iv_cover)
        // Other rows reset the padding to zero because a recycled view may still carry the 8 dp
        // padding from the first row.
        if (holder.adapterPosition == 0) {
            val p = UiUtils.dp2px(context, 8)
            iv.setPadding(p, p, p, p)
            iv.setImageResource(R.mipmap.ic_selfie_none)

        } else {
            iv.setPadding(0, 0, 0, 0)
            GlideUtils.loadImage(context, item.thumb_url, iv)
        }
    }

    fun selectItem(position: Int): SelfieStickerBean? {
        // Both the old and the new rows are notified so that one loses the border and the other
        // gains it; tapping the row that is already selected returns null and changes nothing.
        return if (mSelectedPosition != position) {
            val oldPos = mSelectedPosition
            mSelectedPosition = -1
            notifyItemChanged(oldPos)
            mSelectedPosition = position
            notifyItemChanged(position)
            getItem(mSelectedPosition)
        } else {
            null
        }
    }
}
