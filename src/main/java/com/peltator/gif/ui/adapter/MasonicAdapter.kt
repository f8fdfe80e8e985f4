/*
 * Shows layout options as icon-and-label cells with one highlighted position. The cell at
 * selectPosition uses its drawableSelected icon, and every other cell uses the plain drawable.
 * Setting a new selectPosition rebinds all rows, which is how the old highlight is cleared.
 */
package com.peltator.gif.ui.adapter

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.MasonicType

class MasonicAdapter(data: MutableList<MasonicType>) :
        BaseQuickAdapter<MasonicType, BaseViewHolder>(R.layout.item_masonic, data) {
    override fun convert(holder: BaseViewHolder, item: MasonicType) {
        val imageView = holder.getView<ImageView>(R.id.iv_masonic)
        if (holder.adapterPosition == selectPosition) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, item.drawableSelected))
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, item.drawable))
        }
        holder.setText(R.id.tv_masonic, item.label)
    }

    /**
     * Starts at 0, so the first option is highlighted before any choice is made.
     */
    var selectPosition: Int = 0
        set(value) {
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }
}
