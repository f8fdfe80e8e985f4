/*
 * Marks the selected sticker tab by giving its thumbnail the bg_tab_drawable_sticker background,
 * and clears that background when the tab is deselected.
 */
package com.peltator.gif.ui.dialog

import android.content.Context
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.peltator.gif.R

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class TabThumbChangeListener internal constructor(
    private val ivThumb: ImageView,
    private val context: Context
) : CommonPagerTitleView.OnPagerTitleChangeListener {
    override fun onSelected(index: Int, totalCount: Int) {
        ivThumb.background = ContextCompat.getDrawable(context, R.drawable.bg_tab_drawable_sticker)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        ivThumb.background = null
    }

    /**
     * Scroll progress is ignored, so the highlight switches at once instead of changing gradually
     * between tabs.
     */
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}
}
