package com.peltator.gif.ext

import android.animation.ValueAnimator
import android.view.View

/** The update listener of fadeOutAnimation: the animated value becomes the view's alpha. */
class ViewAnimationExtFadeOutAnimationClosure(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animation.animatedValue as Float
    }
}
