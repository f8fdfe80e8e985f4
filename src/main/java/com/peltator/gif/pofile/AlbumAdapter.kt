/*
 * Binds album grid cells of three kinds (pictures, videos and GIFs), each inflated from its own
 * layout by item type. Every cell is a square a third of the screen wide. Each cell loads its
 * thumbnail through GlideUtils from either a content URI string or a plain file path. Picture
 * cells add a selection overlay and a count, video cells a formatted duration, and GIF cells a
 * visible tag. clear and replaceAll change the backing list and redraw every row with
 * notifyDataSetChanged.
 */
package com.peltator.gif.pofile

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.FileUtils
import com.common.component.utils.GlideUtils
import com.common.component.utils.UiUtils
import com.luck.picture.lib.tools.DateUtils
import com.peltator.gif.R
import com.peltator.gif.bean.AlbumItem
import java.io.File

class AlbumAdapter(data: MutableList<AlbumItem>) :
    BaseMultiItemQuickAdapter<AlbumItem, BaseViewHolder>(data) {

    /**
     * Registers each view type with its layout; an item must report one of the companion constants
     * as its type to get one of these layouts.
     */
    init {
        addItemType(TYPE_PICTURE, R.layout.item_my_gif)
        addItemType(TYPE_VIDEO, R.layout.item_album_video)
        addItemType(TYPE_GIF, R.layout.item_gif)
    }

    override fun convert(helper: BaseViewHolder, item: AlbumItem) {
        when (helper.itemViewType) {
            TYPE_VIDEO -> {
                // Integer division gives a square tile one third of the screen wide, e.g. a 1080
                // px screen gives 360 px per side.
                val margin = UiUtils.getScreenWidth(context) / 3
                val ivImg = helper.getView<ImageView>(R.id.iv_img)
                val layoutParams = ivImg.layoutParams
                layoutParams.width = margin
                layoutParams.height = margin

                val mediaPath = item.mediaPath
                if (mediaPath != null) {
                    // Content URI strings are parsed as they are, and any other string is treated
                    // as a file path and wrapped with Uri.fromFile. A null path skips the image
                    // load.
                    val uri = if (FileUtils.isContentUriPath(mediaPath)) {
                        Uri.parse(mediaPath)
                    } else {
                        Uri.fromFile(File(mediaPath))
                    }
                    GlideUtils.loadImage(context, uri, ivImg)
                }
                helper.getView<TextView>(R.id.tv_duration).text =
                    DateUtils.formatDurationTime(item.duration)
            }
            TYPE_GIF -> {
                val margin = UiUtils.getScreenWidth(context) / 3
                val ivImg = helper.getView<ImageView>(R.id.iv_img)
                val layoutParams = ivImg.layoutParams
                layoutParams.width = margin
                layoutParams.height = margin
                helper.getView<TextView>(R.id.gif_tag).visibility = View.VISIBLE

                val mediaPath = item.mediaPath
                if (mediaPath != null) {
                    val uri = if (FileUtils.isContentUriPath(mediaPath)) {
                        Uri.parse(mediaPath)
                    } else {
                        Uri.fromFile(File(mediaPath))
                    }
                    GlideUtils.loadImage(context, uri, ivImg)
                }
            }
            TYPE_PICTURE -> {
                // The thumbnail and the selection background get the same square size so the
                // overlay covers the image exactly.
                val margin = UiUtils.getScreenWidth(context) / 3
                val ivImg = helper.getView<ImageView>(R.id.iv_my_gif)
                val bgView = helper.getView<View>(R.id.bg_selected)
                ivImg.layoutParams.width = margin
                bgView.layoutParams.width = margin
                ivImg.layoutParams.height = margin
                bgView.layoutParams.height = margin

                val mediaPath = item.mediaPath
                if (mediaPath != null) {
                    val uri = if (FileUtils.isContentUriPath(mediaPath)) {
                        Uri.parse(mediaPath)
                    } else {
                        Uri.fromFile(File(mediaPath))
                    }
                    GlideUtils.loadImage(context, uri, ivImg)
                }
                // The overlay is hidden first because holders are reused; without this reset a
                // recycled cell would keep the selection of the item it showed before.
                helper.getView<View>(R.id.bg_selected).visibility = View.GONE
                helper.getView<ImageView>(R.id.iv_selected).visibility = View.GONE

                // A count of zero shows an empty label rather than 0.
                if (item.num != 0) {
                    helper.setText(R.id.tv_num, item.num.toString())
                } else {
                    helper.setText(R.id.tv_num, "")
                }
                if (item.isSelect) {
                    helper.getView<View>(R.id.bg_selected).visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.iv_selected).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Notifies only when something was removed, so clearing an empty adapter triggers no redraw.
     */
    fun clear() {
        if (data.isNotEmpty()) {
            data.clear()
            notifyDataSetChanged()
        }
    }

    // The library keeps the setter of data internal.
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER")
    fun replaceAll(albums: MutableList<AlbumItem>) {
        // Swaps in the new list whole and redraws every row, with no per-item change
        // notifications.
        data = albums
        Log.e("lei", data.size.toString())
        notifyDataSetChanged()
    }


    /**
     * View type values; they must stay distinct and match the type each AlbumItem reports.
     */
    companion object {
        const val TYPE_PICTURE = 0
        const val TYPE_VIDEO = 1
        const val TYPE_GIF = 2
    }
}
