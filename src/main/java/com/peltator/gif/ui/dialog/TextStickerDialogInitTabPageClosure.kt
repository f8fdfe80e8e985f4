/*
 * Feeds a MagicIndicator common navigator with one clipping title per string in tabList and a
 * rounded line indicator. Tapping a title moves the dialog's vp_color pager to the page at the
 * same index, so tabList and the pager's pages must line up by position. The navigator asks for
 * the count, then for a title view at each index, then for one indicator.
 */
package com.peltator.gif.ui.dialog

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.widget.NoScrollViewPager
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class TextStickerDialogInitTabPageClosure internal constructor(private val tabList: List<String>,
                                     private val dialog: TextStickerDialog,
                                    ) :
    CommonNavigatorAdapter() {
    override fun getCount(): Int {
        // One tab per list entry; an empty list gives no titles.
        return tabList.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        // Both the normal and the clip color are white, so the text looks the same whether or not
        // the indicator covers it.
        val simplePagerTitleView = ClipPagerTitleView(context)
        simplePagerTitleView.text = tabList[index]
        // The sp value is turned into pixels here and then passed to textSize as a float.
        simplePagerTitleView.textSize = UiUtils.sp2px(context, 12).toFloat()
        simplePagerTitleView.textColor = Color.WHITE
        simplePagerTitleView.setClipColor(Color.WHITE)
        simplePagerTitleView.setOnClickListener {
            // The index is captured per title. The !! throws if the dialog's view is gone when a
            // title is tapped.
            dialog.view!!.findViewById<NoScrollViewPager>(R.id.vp_color).currentItem = index
        }
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        val lineHeight = context.resources.getDimension(R.dimen.dp_28)
        val strokeWidth = UIUtil.dip2px(context, 1.0).toFloat()
        // The bar is one stroke width shorter at the top and at the bottom; if dp_28 were 56 px
        // and the stroke 2 px, this gives 52 px.
        indicator.lineHeight = lineHeight - 2 * strokeWidth
        // A radius of half the height gives fully round ends, 26 px in that example.
        indicator.roundRadius = (lineHeight - 2 * strokeWidth) / 2
        // Moves the bar off the bottom edge by the same stroke width.
        indicator.yOffset = strokeWidth
        indicator.setColors(ContextCompat.getColor(context, R.color.main_color_red))
        return indicator
    }

}
