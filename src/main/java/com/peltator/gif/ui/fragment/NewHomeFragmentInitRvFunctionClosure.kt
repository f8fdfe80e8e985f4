/*
 * A four-span grid layout manager that reports it cannot scroll vertically, so its list never
 * scrolls up or down.
 */
package com.peltator.gif.ui.fragment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * 禁止竖向滑动的GridLayoutManager
 */
class NewHomeFragmentInitRvFunctionClosure(
    context: Context?
) : GridLayoutManager(context, 4) {

    override fun canScrollVertically(): Boolean {
        return false
    }
}
