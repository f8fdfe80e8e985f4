/*
 * Lists size options as pairs of a size in megabytes and a flag that shows the recommend label.
 */
package com.peltator.gif.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R

class WxGifSizeAdapter(data: MutableList<Pair<Float, Boolean>>) :
    BaseQuickAdapter<Pair<Float, Boolean>, BaseViewHolder>(R.layout.item_wx_gif_size, data) {
    override fun convert(helper: BaseViewHolder, item: Pair<Float, Boolean>) {
        helper.setText(R.id.tv_title, getGifSize(item.first))
        helper.setVisible(R.id.tv_recommend, item.second)
    }

    /**
     * Sizes of 1 or more are truncated to whole megabytes, so 1.5 shows 1M. Smaller sizes are
     * multiplied by 1000, so 0.5 shows 500KB.
     */
    private fun getGifSize(mb: Float): String {
        return if (mb >= 1) {
            "${mb.toInt()}M"
        } else {
            "${(mb * 1000).toInt()}KB"
        }
    }
}
