/*
 * Binds the DIY frame strip. An item with a nonzero resource shows that drawable as the add
 * button. Any other item loads its frame file through Glide with disk and memory caching off. The
 * selection border's visibility follows isSelected.
 */
package com.peltator.gif.diy.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.diy.bean.AddDiyBean

import java.io.File

/**
 * DIY 的帧列表：第一项是“添加”按钮（resource 不为 0），其后每项是一帧的截图（path），选中的一帧带边框。
 */
class DiyAddAdapter(datas: ArrayList<AddDiyBean>)
    : BaseQuickAdapter<AddDiyBean, BaseViewHolder>(R.layout.item_diy_add, datas) {

    override fun convert(holder: BaseViewHolder, item: AddDiyBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_diy_frame)
        if (item.resource != 0) {
            // Clearing cancels any Glide load still pending on this recycled view, which could
            // otherwise overwrite the drawable set next.
            Glide.with(context).clear(imageView)
            imageView.setImageResource(item.resource)
        } else {
            Glide.with(context)
                .load(File(item.path))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView)
        }
        holder.setVisible(R.id.view_diy_selected, item.isSelected)
    }
}
