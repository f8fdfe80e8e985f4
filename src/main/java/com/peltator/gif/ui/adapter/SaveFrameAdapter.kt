/*
 * Shows frame images loaded from file paths and keeps a list of checked positions so the user can
 * pick which frames to save. Taps go through selectedItem and the select-all control goes through
 * toggleSelectAll. getSelectedFrames turns the checked positions back into paths. Each call
 * rebinds the affected rows, so convert redraws the check mark and tint.
 */
package com.peltator.gif.ui.adapter

import android.graphics.PorterDuff
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.MyBitmapFactory
import com.luck.picture.lib.tools.UIUtil
import com.peltator.gif.R

class SaveFrameAdapter(data: MutableList<String>?) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_save_frame, data) {

    /**
     * Positions are kept in the order they were checked, with no duplicates because each add
     * follows a contains check.
     */
    private val mSelectedPositions = ArrayList<Int>()

    override fun convert(holder: BaseViewHolder, item: String) {
        //每个条目重新时的操作
        holder.getView<ImageView>(R.id.iv_frame).setImageBitmap(MyBitmapFactory.decodeFile(item, UIUtil.getScreenWidth(context) / 4, UIUtil.getScreenWidth(context) / 4))
        // The bitmap is decoded at a quarter of the screen width. Both branches set the tint and
        // the check mark because row views are reused.
        if (isItemSelected(holder.adapterPosition)) {
            holder.setVisible(R.id.iv_selected, true)
            holder.getView<ImageView>(R.id.iv_frame).setColorFilter(
                    ContextCompat.getColor(context, R.color.image_overlay_false), PorterDuff.Mode.SRC_ATOP)
        } else {
            holder.getView<ImageView>(R.id.iv_frame).setColorFilter(
                    ContextCompat.getColor(context, R.color.image_overlay_true), PorterDuff.Mode.SRC_ATOP)
            holder.setVisible(R.id.iv_selected, false)
        }
    }

    /**
     * 选择某个条目
     *
     * @return 是否全选 true是
     */
    fun selectedItem(position: Int): Boolean {
        if (isItemSelected(position)) {
            mSelectedPositions.remove(position)
        } else {
            mSelectedPositions.add(position)
        }
        notifyItemChanged(position)
        // With three frames, checking 0, 1 and 2 makes the size 3 equal to the data size, so this
        // returns true.
        return mSelectedPositions.size == data.size
    }

    /**
     * @return 条目是否选中
     */
    private fun isItemSelected(position: Int): Boolean {
        return mSelectedPositions.contains(position)
    }

    /**
     * @return 是否全选
     */
    fun isSelectAll() = mSelectedPositions.size == data.size

    /**
     * 全选切换
     *
     * @return 返回是否全选
     */
    fun toggleSelectAll(): Boolean {
        // With an empty list nothing is checked, yet 0 == 0 counts as all selected, so the call
        // clears the list and returns false.
        return if (isSelectAll()) {
            mSelectedPositions.clear()
            notifyDataSetChanged()
            false
        } else {
            for (i in data.indices) {
                if (!mSelectedPositions.contains(i)) {
                    mSelectedPositions.add(i)
                }
            }
            notifyDataSetChanged()
            true
        }
    }

    /**
     * 获取所有选中的条目
     */
    fun getSelectedFrames(): ArrayList<String> {
        // Paths come back in the order their positions were checked, not in list order.
        return ArrayList<String>().apply {
            mSelectedPositions.forEach {
                add(data[it])
            }
        }
    }
}
