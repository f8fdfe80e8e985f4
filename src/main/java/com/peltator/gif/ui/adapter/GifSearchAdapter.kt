/*
 * Shows search results as previews sized to half the screen width minus 30 px, with each height
 * keeping the GIF's aspect ratio. The thumbnail is then loaded at exactly that size over a
 * placeholder. LoadMoreModule lets further pages be appended to datas.
 */
package com.peltator.gif.ui.adapter

import am.widget.shapeimageview.ShapeImageView
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.tools.UIUtil
import com.peltator.gif.R
import com.peltator.gif.bean.GifPreviewBean

class GifSearchAdapter(val datas: MutableList<GifPreviewBean>) :
    BaseQuickAdapter<GifPreviewBean, BaseViewHolder>(R.layout.item_gif_preview, datas), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GifPreviewBean) {
        val shapeImageView = holder.getView<ShapeImageView>(R.id.ssiv_gif_preview)
        val layoutParams: ViewGroup.LayoutParams = shapeImageView.layoutParams
        val layoutWidth = (UIUtil.getScreenWidth(context) / 2 - 30)
        // The ratio is computed in double; e.g. a width of 510 for a 400x300 GIF gives 1.275 and a
        // height of 382.5, truncated to 382.
        val ratio = layoutWidth * 1.0 / item.gifWidth
        val layoutHeight = ratio * item.gifHeight
        layoutParams.width = layoutWidth
        layoutParams.height = layoutHeight.toInt()
        holder.getView<ShapeImageView>(R.id.ssiv_gif_preview).layoutParams = layoutParams
        // override makes Glide decode at the view's computed size rather than the source size.
        Glide.with(context).load(item.thumb)
            .override(layoutParams.width, layoutParams.height)
            .placeholder(R.drawable.bg_search_board).into(holder.getView<ImageView>(R.id.ssiv_gif_preview))
    }

}
