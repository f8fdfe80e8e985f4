/*
 * Builds the sticker picker's tab strip, with one thumbnail tab for each entry in the sticker
 * list, and links each tab to the dialog's ViewPager. getTitleView inflates a tab and fills its
 * thumbnail according to the sticker type. It then attaches a TabThumbChangeListener that toggles
 * the selected background, and makes a click move the pager with id vp_sticker to the same index.
 * The tab count comes from the list size, so tab positions and list indices always match.
 */
package com.peltator.gif.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.common.component.utils.GlideUtils
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.bean.StickerResourceBean
import com.peltator.gif.ext.readAssetImage

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class DrawableStickerDialogSetUpStickerListClosure internal constructor(
    private val stickerList: List<StickerResourceBean>,
    private val dialog: DrawableStickerDialog
) : CommonNavigatorAdapter() {
    override fun getCount(): Int =
        stickerList.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val commonPagerTitleView = CommonPagerTitleView(context)
        // 默认未选中的布局
        val titlePaddingView: View =
            LayoutInflater.from(context)
                .inflate(R.layout.item_tab_drawable_sticker, commonPagerTitleView, false)
        val ivThumb = titlePaddingView.findViewById<ImageView>(R.id.iv_thumb)
        val stickerBean = stickerList[index]
        // Type 3 shows a fixed custom-sticker icon, type 2 decodes homePngUrl as an asset image,
        // and every other type loads homePngUrl through GlideUtils.
        when (stickerBean.type) {
            3 -> ivThumb.setImageResource(R.mipmap.ic_sticker_custom)
            2 -> ivThumb.setImageBitmap(readAssetImage(stickerBean.homePngUrl))
            else -> GlideUtils.loadImage(context, stickerBean.homePngUrl, ivThumb)
        }
        // Each tab's content is fixed at 60 by 50 dp, converted to pixels for the current display.
        commonPagerTitleView.setContentView(
            titlePaddingView,
            FrameLayout.LayoutParams(
                UiUtils.dp2px(
                    context,
                    60
                ), UiUtils.dp2px(context, 50)
            )
        )
        commonPagerTitleView.setOnPagerTitleChangeListener(
            TabThumbChangeListener(
                ivThumb,
                context
            )
        )
        // A click selects the page at the same index, so the pager's page order must follow the
        // sticker list's order.
        commonPagerTitleView.setOnClickListener {
            dialog.view!!.findViewById<ViewPager>(R.id.vp_sticker).currentItem = index
        }
        return commonPagerTitleView
    }

    /**
     * No indicator is drawn; the selected tab is shown only by the thumbnail background that
     * TabThumbChangeListener sets.
     */
    override fun getIndicator(context: Context): IPagerIndicator? = null
}
