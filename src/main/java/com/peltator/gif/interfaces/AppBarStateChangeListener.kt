/*
 * Maps each AppBarLayout offset to EXPANDED, COLLAPSED or IDLE, and calls onStateChanged only when
 * that state differs from the last one.
 */
package com.peltator.gif.interfaces

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * AppBarLayout 展开 / 折叠 / 中间 状态监听，状态变化时才回调
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starts at IDLE, so a bar first seen mid-scroll reports nothing until it reaches an end.
     */
    private var mCurrentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> State.EXPANDED
            // The offset is zero or negative; full collapse is when its magnitude reaches
            // totalScrollRange. With a range of 300, an offset of -300 is COLLAPSED and -120 is
            // IDLE.
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
        if (state != mCurrentState) {
            mCurrentState = state
            onStateChanged(appBarLayout, state)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)
}
