/*
 * Binds one row per album folder in a popup list: the folder name, a rounded thumbnail of its
 * first item, and the item count in parentheses, e.g. (12).
 */
package com.peltator.gif.pofile

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.AlbumPopupItem

class AlbumPopupAdapter(data: MutableList<AlbumPopupItem>) :
    BaseQuickAdapter<AlbumPopupItem, BaseViewHolder>(R.layout.album_folder_item, data) {

    override fun convert(holder: BaseViewHolder, item: AlbumPopupItem) {
        holder.setText(R.id.tv_folder_name, item.albumName)
        // Thumbnails are requested at 160 by 160 and scaled by 0.5, so they decode at about 80 by
        // 80. They are center-cropped and cached on disk in both source and transformed form.
        val options = RequestOptions()
            .placeholder(R.drawable.ic_placeholder)
            .centerCrop()
            .sizeMultiplier(0.5f)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(160, 160)
        Glide.with(holder.itemView.context)
            .asBitmap()
            .apply(options)
            .load(item.albumItems.getOrNull(0)?.mediaPath)
            .into(object : BitmapImageViewTarget(holder.getView(R.id.first_image)) {
                // Overriding setResource wraps the decoded bitmap in a drawable with 8 pixel
                // rounded corners before it is shown.
                override fun setResource(resource: Bitmap?) {
                    val circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.resources, resource)
                    circularBitmapDrawable.cornerRadius = 8f
                    holder.getView<ImageView>(R.id.first_image)
                        .setImageDrawable(circularBitmapDrawable)
                }

            })
        holder.getView<TextView>(R.id.image_num).text = "(${item.albumItems.size})"
    }
}
