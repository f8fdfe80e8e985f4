/*
 * Binds a sectioned grid of saved GIFs. Title rows carry a section heading, and picture rows show
 * a square GIF thumbnail loaded from a content URI string or a file path. clear empties the list
 * and redraws only when there was something to remove.
 */
package com.peltator.gif.pofile

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.FileUtils
import com.common.component.utils.GlideUtils
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.bean.GifItem
import android.net.Uri
import java.io.File

class MyGifAdapter(data: MutableList<GifItem>) :
    BaseMultiItemQuickAdapter<GifItem, BaseViewHolder>(data) {

    init {
        addItemType(TYPE_PICTURE, R.layout.item_my_gif)
        addItemType(TYPE_TITLE, R.layout.item_my_gif_title)
    }

    override fun convert(helper: BaseViewHolder, item: GifItem) {
        when (helper.itemViewType) {
            TYPE_PICTURE -> {
                // A quarter of the screen width minus three 2 dp gaps, e.g. 1080 px at density 3
                // gives 270 - 6 * 3 = 252 px per side.
                val margin =
                    UiUtils.getScreenWidth(context) / 4 - UiUtils.dp2px(context, 2) * 3
                val ivImg = helper.getView<ImageView>(R.id.iv_my_gif)
                val layoutParams = ivImg.layoutParams
                layoutParams.width = margin
                layoutParams.height = margin

                val gifPath = item.gifPath
                if (gifPath != null) {
                    val uri = if (FileUtils.isContentUriPath(gifPath)) {
                        Uri.parse(gifPath)
                    } else {
                        Uri.fromFile(File(gifPath))
                    }
                    GlideUtils.loadImage(context, uri, ivImg)
                }
            }
            TYPE_TITLE -> {
                helper.setText(com.quarivik.commons.R.id.tv_title, item.title)
            }
        }
    }

    fun clear() {
        if (data.isNotEmpty()) {
            data.clear()
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Here titles are 0 and pictures 1, unlike AlbumAdapter's values, so GifItem must report
         * these numbers for this adapter.
         */
        const val TYPE_TITLE = 0
        const val TYPE_PICTURE = 1
    }
}
