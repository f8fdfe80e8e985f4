/*
 * Lists the user's activity entries, each with a static frame of its GIF, its message and name,
 * and a status label chosen by use. The modify label is shown unless use is true, so a null use
 * counts the same as false.
 */
package com.peltator.gif.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.peltator.gif.R
import com.peltator.gif.bean.CipherBean

class MyActivityAdapter(data: MutableList<CipherBean>) :
    BaseQuickAdapter<CipherBean, BaseViewHolder>(R.layout.item_activity, data) {

    override fun convert(holder: BaseViewHolder, item: CipherBean) {

        GlideUtils.loadStaticGif(context, item.gif_url, holder.getView<ImageView>(R.id.iv_cover))
        // String templates turn a null msg or bname into the text "null".
        holder.setText(R.id.tv_title, "${item.msg}")
            .setText(R.id.tv_name, "${item.bname}")
            .setText(R.id.tv_used, if (item.use == true) "已接头" else "未接头")
            .setVisible(R.id.tv_modify, item.use != true)
    }
}
