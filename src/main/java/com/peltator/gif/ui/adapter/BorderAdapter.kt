/*
 * Binds border style choices. Each item is a drawable resource id shown over an outlined frame;
 * the selected position is outlined and labelled in red, and all others in white. Position 0 is
 * labelled as none, and setSelect moves the highlight.
 */
package com.peltator.gif.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.UiUtils
import com.peltator.gif.R

class BorderAdapter(data: MutableList<Int>, lastIndex: Int) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_border, data) {

    private var selectPosition: Int = lastIndex

    override fun convert(holder: BaseViewHolder, item: Int) {
        val sivOuter = holder.getView<ImageView>(R.id.siv_outer)
        val ivBorder = holder.getView<ImageView>(R.id.iv_border)
        val tvLabel = holder.getView<TextView>(R.id.tv_label)
        // Non-positive ids such as 0 stand for no border and show the none icon instead.
        if (item > 0) {
            ivBorder.setImageResource(item)
        } else {
            ivBorder.setImageResource(R.mipmap.ic_none)
        }
        val drawable = GradientDrawable()
        drawable.setColor(Color.TRANSPARENT)
        drawable.cornerRadius = UiUtils.dp2px(context, 4).toFloat()
        // Both branches set the stroke and the label color, so a reused holder never keeps an old
        // highlight.
        if (holder.adapterPosition == selectPosition) {
            drawable.setStroke(
                UiUtils.dp2px(context, 2),
                ContextCompat.getColor(context, R.color.main_color_red)
            )
            tvLabel.setTextColor(ContextCompat.getColor(context, R.color.main_color_red))
        } else {
            drawable.setStroke(UiUtils.dp2px(context, 2), Color.WHITE)
            tvLabel.setTextColor(Color.WHITE)
        }
        sivOuter.setImageDrawable(drawable)

        if (holder.adapterPosition == 0) {
            tvLabel.setText(R.string.text_none)
        } else {
            // Labels count from the first real border: position 1 reads SP0 and position 3 reads
            // SP2.
            tvLabel.text = "SP${holder.adapterPosition - 1}"
        }
    }

    fun setSelect(position: Int) {
        // Skips the full redraw when the same position is chosen again.
        if (selectPosition != position) {
            selectPosition = position
            notifyDataSetChanged()
        }
    }
}
