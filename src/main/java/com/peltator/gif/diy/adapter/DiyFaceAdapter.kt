/*
 * List adapter showing Feature items in the same square cell layout as the body list, loading each
 * url through GlideUtils and caching the bitmap in FaceMemoryCache keyed by url.
 */
package com.peltator.gif.diy.adapter

import am.widget.shapeimageview.ShapeImageView

import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.GlideUtils
import com.common.component.utils.ScreenUtils
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.diy.bean.Feature
import com.peltator.gif.diy.cache.FaceMemoryCache

class DiyFaceAdapter(val datas: MutableList<Feature>)
    : BaseQuickAdapter<Feature, BaseViewHolder>(R.layout.item_diy_body, datas), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Feature) {
        val shapeImageView = holder.getView<ShapeImageView>(R.id.iv_image)
        val dividingLineWidth = UiUtils.dp2px(context, 18)
        // Same sizing as the body cells: a quarter of the screen width after four 18dp gaps, e.g.
        // 216px on a 1080px, 3x-density screen.
        val width = (ScreenUtils.getRealScreenWidth(context) - dividingLineWidth * 4) / 4

        val layoutParams: ViewGroup.LayoutParams = shapeImageView.layoutParams
        layoutParams.width = width
        layoutParams.height = width
        shapeImageView.layoutParams = layoutParams
        shapeImageView.setFixedSize(1, 1)
        // Only a bitmap callback is passed here, so no branch in this adapter clears the image.
        GlideUtils.loadImageWithBitmap(context, item.url, holder.getView(R.id.iv_image)) {
            shapeImageView.setImageBitmap(it)
            FaceMemoryCache.put(item.url, it) //放入缓存
        }

    }

}
