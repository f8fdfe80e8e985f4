/*
 * Pulses a view's alpha from opaque down to 0.4 and back, looping until cancel is called. Each
 * start replaces any running pulse, and duration is read only at the moment start runs.
 */
package com.peltator.gif.widget.shimmer

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/**
 * 闪光效果：让 View 的透明度循环明暗变化
 */
class Shimmer {

    var duration: Long = 1500

    private var animator: ObjectAnimator? = null

    fun start(view: View?) {
        if (view == null) return
        cancel()
        animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.4f, 1f).apply {
            duration = this@Shimmer.duration
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun cancel() {
        animator?.cancel()
        animator = null
    }

    fun isAnimating(): Boolean = animator?.isRunning == true
}
