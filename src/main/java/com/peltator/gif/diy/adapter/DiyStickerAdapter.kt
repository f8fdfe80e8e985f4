/*
 * List adapter showing StickerDetailBean items as square cells loaded from originalUrl through
 * GlideUtils, without writing to any memory cache.
 */
package com.peltator.gif.diy.adapter

import am.widget.shapeimageview.ShapeImageView

import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.common.component.utils.ScreenUtils
import com.peltator.gif.R
import com.peltator.gif.bean.StickerDetailBean

class DiyStickerAdapter(val datas: MutableList<StickerDetailBean>)
    : BaseQuickAdapter<StickerDetailBean, BaseViewHolder>(R.layout.item_diy_body, datas), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: StickerDetailBean) {
        val shapeImageView = holder.getView<ShapeImageView>(R.id.iv_image)
        // The 72 is subtracted as raw pixels, not converted from dp, so a 1080px screen gives
        // (1080 - 72) / 4 = 252px per side.
        val width = (ScreenUtils.getRealScreenWidth(context) - 72) / 4

        val layoutParams: ViewGroup.LayoutParams = shapeImageView.layoutParams
        layoutParams.width = width
        layoutParams.height = width
        shapeImageView.layoutParams = layoutParams
        shapeImageView.setFixedSize(1, 1)

        GlideUtils.loadImageBackBitmap(context, item.originalUrl, holder.getView(R.id.iv_image), {
            shapeImageView.setImageBitmap(it)
        }) {
            // The trailing lambda sets no bitmap, leaving the cell blank rather than showing a
            // recycled holder's old image.
            shapeImageView.setImageBitmap(null)
        }

    }

}
