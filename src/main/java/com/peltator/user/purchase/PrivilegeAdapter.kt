/*
 * Shows a fixed list of privileges, each an icon resource paired with a label, and binds the label
 * text and image in convert.
 */
package com.peltator.user.purchase

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.user.R

class PrivilegeAdapter : BaseQuickAdapter<Pair<Int, String>, BaseViewHolder>(R.layout.item_privilege, privilegeList) {

    companion object {
        /**
         * A single list held in the companion; every PrivilegeAdapter is built on this same
         * mutable list.
         */
        val privilegeList = mutableListOf<Pair<Int, String>>(
                R.mipmap.ic_privilege_watermark to "无水印",
                R.mipmap.ic_privilege_fileter to "滤镜使用",
                R.mipmap.ic_privilege_canvas to "画布使用",
                R.mipmap.ic_privilege_sticker to "贴纸使用",
                R.mipmap.ic_privilege_edit to "高级编辑"
        )
    }

    override fun convert(holder: BaseViewHolder, item: Pair<Int, String>) {
        holder.setText(R.id.tv_privilege, item.second)
        holder.setImageResource(R.id.iv_privilege, item.first)
    }
}
