/*
 * Shows sticker colors in rows, each with a top swatch and an optional bottom swatch, and outlines
 * the chosen swatch in grey. The selection lives in each StickerColor's isClicked flag. selectPos
 * remembers which row holds the selection, so selectTop and selectBottom can clear that row's
 * flags before marking the new swatch and rebinding every row.
 */
package com.peltator.gif.ui.adapter

import am.widget.shapeimageview.ShapeImageView
import android.graphics.Color
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.StickerColor
import kotlin.Pair

class StickerColorAdapter(data: MutableList<Pair<StickerColor, StickerColor?>>) :
        BaseQuickAdapter<Pair<StickerColor, StickerColor?>, BaseViewHolder>(R.layout.item_sticker_color, data) {
    private var selectPos: Int = 0
    private var showNoneView = false
    override fun convert(holder: BaseViewHolder, item: Pair<StickerColor, StickerColor?>) {
        val ivTop = holder.getView<ShapeImageView>(R.id.iv_top)
        val ivBottom = holder.getView<ShapeImageView>(R.id.iv_bottom)
        ivTop.setBackgroundColor(item.first.color)
        if (item.first.isClicked) {
            // Binding also updates selectPos from the flags, so a flag set on a bean outside these
            // methods still moves selectPos once its row is bound.
            selectPos = holder.adapterPosition
            ivTop.setBorderColor(Color.GRAY)
        } else {
            ivTop.setBorderColor(Color.TRANSPARENT)
        }
        if (item.second?.isClicked == true) {
            selectPos = holder.adapterPosition
            ivBottom.setBorderColor(Color.GRAY)
        } else {
            ivBottom.setBorderColor(Color.TRANSPARENT)
        }
        if (item.second != null) {
            ivBottom.visibility = View.VISIBLE
            ivBottom.setBackgroundColor(item.second!!.color)
        } else {
            ivBottom.visibility = View.GONE
        }
        // When enabled, row 0 shows the none icon on its top swatch. Other rows clear the image
        // because views are reused.
        if (showNoneView && holder.adapterPosition == 0) {
            ivTop.setImageResource(R.mipmap.ic_none)
        } else {
            ivTop.setImageBitmap(null)
        }
    }


    /**
     * This does not rebind any row, so the change shows only on the next bind.
     */
    fun setShowNoneView(showNoneView: Boolean) {
        this.showNoneView = showNoneView
    }

    fun selectTop(positon: Int): StickerColor {
        getItem(selectPos).first.isClicked = false
        getItem(selectPos).second?.isClicked = false
        getItem(positon).first.isClicked = true
        selectPos = positon
        notifyDataSetChanged()
        return getItem(positon).first
    }

    fun selectBottom(positon: Int): StickerColor? {
        // If row 2's top swatch is selected and row 5's bottom swatch is tapped, row 2's flags are
        // cleared, row 5's second is flagged and selectPos becomes 5. If row 5 has no bottom
        // color, nothing is flagged and null is returned.
        getItem(selectPos).first.isClicked = false
        getItem(selectPos).second?.isClicked = false
        getItem(positon).second?.isClicked = true
        selectPos = positon
        notifyDataSetChanged()
        return getItem(positon).second
    }
}
