/*
 * Lists frame thumbnails and lets the user mark frames by tapping, with marks recorded by adapter
 * position in mSelectedPositions. convert tints each frame's number label with the colour at its
 * orderIndex, darkens marked frames with one overlay colour, and shows each unmarked frame with
 * its number among the unmarked frames. toggleSelectItem flips a mark and rebinds every row so
 * those numbers stay consecutive. getAvailableFrames and getAvailableCount then read only the
 * unmarked frames.
 */
package com.peltator.gif.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.SparseBooleanArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.luck.picture.lib.tools.UIUtil
import com.peltator.gif.R
import com.peltator.gif.bean.FrameItemBean

class FrameChooseAdapter(data: MutableList<FrameItemBean>, private val colorList: List<Int>) :
    BaseQuickAdapter<FrameItemBean, BaseViewHolder>(R.layout.item_preview_del, data),
    DraggableModule {
    /**
     * Marks are keyed by adapter position, not by frame; a position that was never put reads as
     * false.
     */
    val mSelectedPositions = SparseBooleanArray()

    override fun convert(holder: BaseViewHolder, item: FrameItemBean) {
        val ivPic = holder.getView<ImageView>(R.id.iv_del_picture)
        val txtVal = holder.getView<TextView>(R.id.tv_del_position)


        GlideUtils.loadImageWithSize(
            context, item.path,
            UIUtil.getScreenWidth(context) / 4,
            UIUtil.getScreenWidth(context) / 4,
            ivPic
        )
        // A frame whose orderIndex lies outside colorList falls back to red.
        val tintColor = colorList.getOrNull(item.orderIndex)?:Color.RED
        txtVal.backgroundTintList = ColorStateList.valueOf(tintColor)
        if (!isItemChecked(holder.adapterPosition)) {
            txtVal.visibility = View.VISIBLE
            // Shown number = position + 1 minus the marks at or before it; e.g. with only position
            // 1 marked, the frame at position 3 shows 3 + 1 - 1 = 3.
            txtVal.text = "${(holder.adapterPosition + 1 -  getSelectedNumBefore(holder.adapterPosition))}"
            ivPic.setColorFilter(
                ContextCompat.getColor(context, R.color.image_overlay_false),
                PorterDuff.Mode.SRC_ATOP
            )
        } else {
            ivPic.setColorFilter(
                ContextCompat.getColor(context, R.color.image_overlay_true),
                PorterDuff.Mode.SRC_ATOP
            )
            txtVal.visibility = View.GONE
        }
    }

    fun toggleSelectItem(position: Int) {
        if (isItemChecked(position)) {
            setItemChecked(position, false)
        } else {
            setItemChecked(position, true)
        }
    }

    private fun setItemChecked(position: Int, isChecked: Boolean) {
        mSelectedPositions.put(position, isChecked)
        // Every row is rebound because marking one frame changes the numbers of all later unmarked
        // frames.
        notifyDataSetChanged()
    }

    private fun isItemChecked(position: Int): Boolean {
        return mSelectedPositions[position]
    }

    /**
     * Returns the paths of unmarked frames in current list order; it is empty when every frame is
     * marked.
     */
    fun getAvailableFrames(): ArrayList<String> {
        val availableFrames = arrayListOf<String>()
        (0 until data.size)
            .filter { !isItemChecked(it) }.forEach {
            availableFrames.add(data[it].path)
        }
        return availableFrames
    }

    fun getAvailableCount(): Int {
        return (0 until data.size).filter { !isItemChecked(it) }.size
    }


    /**
     *
     * @param [index] the position of block
     * @return the count of selected positions from 0 up to and including index
     *
     */
    fun getSelectedNumBefore(index: Int): Int {
        // Visits positions 0 through index inclusive, so a mark on index itself is counted too.
        var count = 0
        (0..index).forEach {
            if (isItemChecked(it)) {
                ++count
            }
        }
        return count
    }


}
