/*
 * Binds a template card with a cover image, title, author name, usage count label and circular
 * avatar. When getBaseInfo returns null, the cover is neither resized nor reloaded.
 */
package com.peltator.gif.ui.adapter

import am.widget.shapeimageview.ShapeImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.peltator.gif.R
import com.peltator.gif.bean.TemplateBean

class TemplateAdapter(data: MutableList<TemplateBean>) :
    BaseQuickAdapter<TemplateBean, BaseViewHolder>(R.layout.item_template, data) {
    override fun convert(helper: BaseViewHolder, item: TemplateBean) {
        val siv = helper.getView<ShapeImageView>(R.id.siv_cover)
        val baseInfo = item.getBaseInfo()
        if (baseInfo != null) {
            // The view's size comes from the stored cover dimensions, not from the loaded image.
            siv.setFixedSize(baseInfo.coverImageWidth, baseInfo.coverImageHeight)
            GlideUtils.loadImage(context, baseInfo.coverImage, siv)
        }
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_name, item.author_name)
        helper.setText(R.id.tv_use_count, "使用量 ${item.view}")
        GlideUtils.loadCircleImage(context, item.avatar, helper.getView(R.id.iv_avatar))
    }
}
