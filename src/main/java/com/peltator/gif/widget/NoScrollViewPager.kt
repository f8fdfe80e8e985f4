/*
 * A ViewPager that ignores swipes unless isScrollable is set, and jumps between pages without
 * animation.
 */
package com.peltator.gif.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 不能用手势左右滑动的 ViewPager，只能由代码（tab 点击）切页。
 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    var isScrollable = false

    /**
     * When not scrollable it returns false without calling super, so touches go to children
     * instead.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean = isScrollable && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = isScrollable && super.onInterceptTouchEvent(ev)

    /**
     * The one-argument call always jumps without smooth scrolling.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
