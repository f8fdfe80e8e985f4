/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException, prints its stack
 * trace and returns instead of rethrowing.
 */
package com.peltator.gif.ui.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager 在数据刷新时可能抛出 IndexOutOfBoundsException（Inconsistency detected），这里吞掉
 */
class MyLinerLayoutManage(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
