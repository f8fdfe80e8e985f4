/*
 * Feeds a banner carousel with pairs of banner type and drawable resource, starting with the
 * single guide banner from bannerData. addActivityBanner appends the activity banner and refreshes
 * the list. Every page is a rounded-corner ShapeImageView built in code, and binding decodes the
 * pair's resource into a bitmap without reading the type.
 */
package com.peltator.gif.ui.adapter

import am.widget.shapeimageview.RoundRectImageShape
import am.widget.shapeimageview.ShapeImageView
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.youth.banner.adapter.BannerAdapter

class HomeBannerAdapter : BannerAdapter<Pair<Int,Int>, RecyclerView.ViewHolder>(bannerData()) {

    companion object{
        const val TYPE_GUIDE = 256
        const val TYPE_ACTIVITY = 257

        fun bannerData(): ArrayList<Pair<Int, Int>> {
            val data = arrayListOf<Pair<Int, Int>>()
            data.add(TYPE_GUIDE to R.mipmap.home_top_banner)
            return data
        }
    }


    fun addActivityBanner(){
        // Each call appends another entry.
        mDatas.add(TYPE_ACTIVITY to R.mipmap.ic_home_banner_children_activity)
        notifyDataSetChanged()
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The page fills its parent, while FIT_CENTER with adjustViewBounds keeps the whole image
        // visible at its aspect ratio.
        val  layoutParams =  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val imageView = ShapeImageView(parent.context)
        imageView.layoutParams = layoutParams
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.adjustViewBounds = true
        imageView.setImageShape(RoundRectImageShape())
        imageView.setRoundRectRadius(UiUtils.dp2px(parent.context, 6))
        return BannerImageHolder(imageView)
    }

    override fun onBindView(
        holder: RecyclerView.ViewHolder,
        data: Pair<Int, Int>,
        position: Int,
        size: Int
    ) {
        val shapeImageView = holder.itemView as ShapeImageView
        // The resource is decoded on every bind, giving a new bitmap each time.
        val bitmap = BitmapFactory.decodeResource(holder.itemView.resources,data.second)
        shapeImageView.setImageBitmap(bitmap)
    }

    inner class BannerImageHolder(itemView: ShapeImageView) : RecyclerView.ViewHolder(itemView)
}
