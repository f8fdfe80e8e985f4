/*
 * Binds background color swatches where the first two positions are special: position 0 is an add
 * button, position 1 a transparent background, and the rest are rounded color tiles. The selected
 * position is kept in the adapter, changed with setSelect, and gets a gray outline.
 */
package com.peltator.gif.ui.adapter

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.UiUtils
import com.google.android.material.imageview.ShapeableImageView
import com.peltator.gif.R

class BgColorAdapter(data: MutableList<Int>, lastIndex: Int) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_bg_color, data) {

    /**
     * Adapter position of the selected swatch, seeded from lastIndex; for example, 3 outlines the
     * fourth entry.
     */
    private var selectPosition: Int = lastIndex

    override fun convert(holder: BaseViewHolder, item: Int) {
        val imageView = holder.getView<ShapeableImageView>(R.id.iv_bg_color)
        val drawable = GradientDrawable()
        drawable.setColor(item)
        drawable.cornerRadius = UiUtils.dp2px(context, 4).toFloat()
        // The stroked drawable shows only on positions 2 and up, or as the background of position
        // 1 below; position 0 never shows it.
        if (holder.adapterPosition == selectPosition) {
            drawable.setStroke(UiUtils.dp2px(context, 2), Color.GRAY)
        } else {
            drawable.setStroke(0, Color.TRANSPARENT)
        }
        if (holder.adapterPosition == 0) {
            imageView.setImageResource(R.mipmap.ic_bg_add)
            holder.setText(R.id.tv_bg_color, "")
        } else if (holder.adapterPosition == 1) {// 透明背景
            val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(
                context.resources,
                BitmapFactory.decodeResource(context.resources, R.mipmap.bg_transparent)
            )
            circularBitmapDrawable.cornerRadius = UiUtils.dp2px(context, 4).toFloat()
            imageView.setImageDrawable(circularBitmapDrawable)
            holder.setText(R.id.tv_bg_color, R.string.text_bg_transparent)
        } else {
            imageView.setImageDrawable(drawable)
            holder.setText(R.id.tv_bg_color, "")
        }
        // The transparent tile has its own image, so its outline comes from setting the stroked
        // drawable as background with 2dp padding around the content. Every other case resets
        // padding and background because holders are reused.
        if (holder.adapterPosition == 1 && selectPosition == 1) {
            val dp2px = UiUtils.dp2px(context, 2)
            imageView.setContentPadding(dp2px, dp2px, dp2px, dp2px)
            imageView.background = drawable
        } else {
            imageView.setContentPadding(0, 0, 0, 0)
            imageView.background = null
        }
    }

    /**
     * Always redraws every row, even when the position is unchanged.
     */
    fun setSelect(position: Int) {
        selectPosition = position
        notifyDataSetChanged()
    }
}
