/*
 * Binds each saved GifRecover draft to a list row. Glide loads its headImage into the thumbnail,
 * and its titleDate and saveDate fill the title and date text views.
 */
package com.peltator.gif.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.db.bean.GifRecover

class DraftListAdapter (data: MutableList<GifRecover>?) :
    BaseQuickAdapter<GifRecover, BaseViewHolder>(R.layout.item_draft_list, data) {

    override fun convert(holder: BaseViewHolder, item: GifRecover) {
        //图片
        Glide.with(context).load(item.headImage).into(holder.getView<ImageView>(R.id.iv_draft))
        //标题
        holder.setText(R.id.tv_draft_title, item.titleDate)
        //时间
        holder.setText(R.id.tv_draft_date, item.saveDate)
    }
}
