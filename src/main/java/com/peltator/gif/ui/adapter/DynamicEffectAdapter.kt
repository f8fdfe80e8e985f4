/*
 * Binds each DynamicEffectBean to a card showing its title, description, like and dislike counts
 * and an animated preview. The like and dislike icons follow is_like and is_unlike, and those
 * flags are also stored as the icon views' tags. The preview comes from two Glide requests. The
 * first preloads the cover as a drawable and puts it into the GifImageView only while the row
 * still holds the same item. The second loads origin as a GIF, with two nested retries of the same
 * URL on error.
 */
package com.peltator.gif.ui.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.DynamicEffectBean
import pl.droidsonroids.gif.GifImageView

class DynamicEffectAdapter(data: MutableList<DynamicEffectBean>?) :
    BaseQuickAdapter<DynamicEffectBean, BaseViewHolder>(R.layout.item_dynamic_effect, data) {
    companion object {
        val VISIBLE = 1
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseViewHolder, item: DynamicEffectBean) {
        // The counts are turned into strings because an Int passed to setText would be resolved as
        // a string resource id.
        holder.setText(R.id.dynamic_detail, item.desc)
            .setText(R.id.dynamic_title, item.title)
            .setText(R.id.tv_like, "${item.like}")
            .setText(R.id.tv_dislike, "${item.unlike}")

        if (item.is_like) {
            holder.getView<ImageView>(R.id.iv_like)
                .setImageResource(R.mipmap.effect_love_selected)
        } else {
            holder.getView<ImageView>(R.id.iv_like)
                .setImageResource(R.mipmap.effect_love)
        }

        if (item.is_unlike) {
            holder.getView<ImageView>(R.id.iv_dislike)
                .setImageResource(R.mipmap.effect_dislike_selected)
        } else {
            holder.getView<ImageView>(R.id.iv_dislike)
                .setImageResource(R.mipmap.effect_dislike)
        }

        // Overwrites any tag left on these views from an item previously bound to this recycled
        // holder.
        holder.getView<ImageView>(R.id.iv_like).tag = item.is_like
        holder.getView<ImageView>(R.id.iv_dislike).tag = item.is_unlike

        // The async cover callback compares this tag by identity (===) with its own item. If the
        // holder has since been rebound to another item, the cover is not applied.
        holder.itemView.setTag(R.id.dynamic_gif, item)
        // Assigned only when the cover load completes. The placeholder call below gets whatever
        // value it holds at the moment that line runs.
        var tempDrawable: Drawable? = null
        Glide.with(context) //设置drawable
            .asDrawable()
            .load(item.cover)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    tempDrawable = resource
                    // The also block runs before false is returned, and returning false lets Glide
                    // still hand the resource to the preload target.
                    return false.also {
                        if (holder.itemView.getTag(R.id.dynamic_gif) === item) {
                            holder.getView<GifImageView>(R.id.dynamic_gif).setImageDrawable(resource)
                        }
                    }
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

            }).preload() //预加载

        //我们的GifImageView支持加载GifDrawable，所以用asGif()
        val builder =
            Glide.with(context).asGif().load(item.origin)
                .error(Glide.with(context).asGif().load(item.origin).error(
                    Glide.with(context).asGif().load(item.origin)
                ))

        // This listener is attached only to the primary request. The two nested error requests for
        // the same URL have none, so a failing URL is tried up to three times in all.
        builder.listener(object : RequestListener<GifDrawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?,
                target: Target<GifDrawable>?,
                isFirstResource: Boolean
            ): Boolean {
                Log.e("refresh", "加载失败****" + e)
                return false
            }

            override fun onResourceReady(
                resource: GifDrawable?,
                model: Any?,
                target: Target<GifDrawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                Log.e("refresh", "加载成功****  " + resource?.frameCount);
                // Returning false afterwards lets the into() target also set the drawable and
                // start its animation.
                holder.getView<GifImageView>(R.id.dynamic_gif).setImageDrawable(resource)

                return false
            }
        })

        // ALL caches both the source data and the decoded GIF on disk.
        builder.diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(
                tempDrawable
            ) //占位Drawable
            .into(holder.getView<ImageView>(R.id.dynamic_gif))
    }
}
