/*
 * Shows frame groups as thumbnails of their first frame, with at most one group selected at a
 * time. The selected group gets a 2dp border in its position's colour, a copy button, and a delete
 * button while more than one group exists. toggleSelectItem clears every other group before
 * flipping the tapped one. rebuildData flattens all groups into one FrameItemBean list in adapter
 * order, clears selection, and restamps each group's orderIndex and its from/to range within that
 * flat list.
 */
package com.peltator.gif.ui.adapter

import am.widget.shapeimageview.ShapeImageView
import android.os.Handler
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.common.component.utils.UiUtils
import com.luck.picture.lib.tools.UIUtil
import com.peltator.gif.R
import com.peltator.gif.bean.FrameGroupBean
import com.peltator.gif.bean.FrameItemBean

class FrameGroupAdapter(data: MutableList<FrameGroupBean>, val colorList: List<Int>) :
    BaseQuickAdapter<FrameGroupBean, BaseViewHolder>(R.layout.item_frame_group, data),
    DraggableModule {
    override fun convert(holder: BaseViewHolder, item: FrameGroupBean) {
        val imageView = holder.getView<ShapeImageView>(R.id.iv_thumb)
        // Each group must hold at least one frame, because the first one is used as the thumbnail.
        GlideUtils.loadImageWithSize(
            imageView.context,
            item.frameList[0],
            UIUtil.getScreenWidth(imageView.context) / 4,
            UIUtil.getScreenWidth(imageView.context) / 4,
            imageView
        )
        if (item.isSelected) {
            imageView.setBorderWidth(UiUtils.dp2px(imageView.context, 2))
            // Positions beyond colorList fall back to main_color_red.
            imageView.setBorderColor(colorList.getOrNull(holder.adapterPosition)?:ContextCompat.getColor(imageView.context,R.color.main_color_red))
        } else {
            imageView.setBorderWidth(0)
            imageView.setBorderColor(0)
        }
        // Delete is offered only while more than one group exists.
        holder.setVisible(R.id.iv_delete, item.isSelected && data.size > 1)
        holder.setVisible(R.id.iv_copy, item.isSelected)

    }

    fun toggleSelectItem(position: Int): Boolean {
        data.forEachIndexed { index, b ->
            if (index != position) {
                b.isSelected = false
            }
        }
        val bean = getItem(position)
        bean.isSelected = !bean.isSelected
        notifyDataSetChanged()
        // Returns the new state, which is false when the tapped group was already selected and has
        // just been cleared.
        return bean.isSelected
    }

    fun rebuildData(): List<FrameItemBean> {
        val dataList = mutableListOf<FrameItemBean>()
        var start = 0
        data.forEachIndexed { index, item ->
            val balbel = index
            // Each frame is built with its group's index, in the same order the groups appear.
            dataList.addAll(item.frameList.map { FrameItemBean(it, balbel) })
            item.isSelected = false
            item.orderIndex = index
            item.from = start
            // from and to are inclusive indices into the flat list; groups of 3 and 2 frames get
            // 0..2 and 3..4.
            item.to = item.from + item.frameList.lastIndex
            start += item.frameList.size
        }

        // refresh once the current message has been handled
        Handler().post { notifyDataSetChanged() }

        return dataList

    }

}
