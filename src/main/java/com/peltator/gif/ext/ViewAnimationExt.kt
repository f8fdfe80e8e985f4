/*
 * Kotlin extensions that run one-shot visual effects on a View (rotation, fades, slides, a scale
 * pulse, a shake) and mostly call a supplied callback when the effect ends. Two mechanisms are
 * mixed: property animators (ObjectAnimator, ValueAnimator) change the view's real properties each
 * frame, while view Animations (AnimationSet, TranslateAnimation) only transform how it is drawn.
 * For Animation objects, addListener packs three lambdas into one AnimationListener, and doOnEnd,
 * doOnStart and doOnRepeat build on it. Property-animator helpers instead use the androidx
 * Animator.doOnEnd.
 */
package com.peltator.gif.ext

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import androidx.core.animation.doOnEnd

/**
 * Each lambda defaults to a no-op. The listener goes in through setAnimationListener, which holds
 * a single listener, so this replaces any earlier one. It is returned so callers can keep a
 * reference.
 */
inline fun Animation.addListener(
    crossinline onEnd: (anim: Animation) -> Unit = {},
    crossinline onStart: (anim: Animation) -> Unit = {},
    crossinline onRepeat: (anim: Animation) -> Unit = {}
): Animation.AnimationListener {
    val listener = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) = onRepeat(animation)
        override fun onAnimationEnd(animation: Animation) = onEnd(animation)
        override fun onAnimationStart(animation: Animation) = onStart(animation)
    }
    setAnimationListener(listener)
    return listener
}

fun View.rotate(fromDegrees: Float, toDegrees: Float, duration: Long = 0, doOnEnd: () -> Unit) {
    // The "rotation" property is set directly, so the view keeps its final angle after the
    // animator ends.
    ObjectAnimator.ofFloat(this, "rotation", fromDegrees, toDegrees).apply {
        this.duration = duration
        this.interpolator = AccelerateInterpolator()
        start()
        doOnEnd {
            doOnEnd()
        }
    }
}

/**
 * Fades to half opacity while growing to 1.6 times its size over 1200 ms. Passing true to
 * AnimationSet makes the set's decelerate interpolator drive both child animations.
 */
fun View.splashLogoAnimation(doOnEnd: () -> Unit) {
    val a1 = AlphaAnimation(1f, 0.5f)
    // The 0.5 RELATIVE_TO_SELF pivots scale the view about its own centre.
    val a2 = ScaleAnimation(1f, 1.6f, 1f, 1.6f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
    AnimationSet(true).also {
        it.duration = 1200
        // Fill is enabled and fillAfter is on, so the faded, enlarged last frame stays drawn after
        // the set ends.
        it.isFillEnabled = true
        it.fillAfter = true
        it.interpolator = DecelerateInterpolator() //开始快然后慢
        it.addAnimation(a1)
        it.addAnimation(a2)
    }.apply toAlphaStart@{
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                doOnEnd()
            }

            override fun onAnimationStart(animation: Animation) {

            }


        })
        startAnimation(this@toAlphaStart)
    }
}


fun View.favorAnimation(doOnEnd: () -> Unit) {
    // Keyframes 1, 0.7, 1.3, 1 get equal time, about 100 ms each of the 300 ms: shrink, overshoot,
    // settle.
    ValueAnimator.ofFloat(1f, 0.7f, 1.3f, 1f).apply {
        duration = 300L
        interpolator = AccelerateInterpolator()
        addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                (valueAnimator?.animatedValue as Float).apply toSet@{
                    // The same value goes to scaleX and scaleY, keeping the view's proportions.
                    scaleX = this@toSet
                    scaleY = this@toSet
                }

            }
        })
        start()
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                doOnEnd()
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }
        })
    }
}

/**
 * Visibility is forced first, because alpha changes on an INVISIBLE or GONE view would not be
 * seen. At the end the view stays VISIBLE with alpha 0.
 */
fun View.fadeOutAnimation(duration: Long = 400, doOnEnd: () -> Unit) {
    if (visibility != View.VISIBLE)
        visibility = View.VISIBLE
    ValueAnimator.ofFloat(1f, 0f)
        .apply {
            this.duration = duration
            this.interpolator = LinearInterpolator()
            addUpdateListener {
                (it.animatedValue as Float).apply {
                    alpha = this
                }

            }
            start()
            doOnEnd { doOnEnd() }

        }
}

/**
 * Alpha always restarts at 0, even if the view was already partly shown.
 */
fun View.fadeInAnimation(duration: Long = 400, doOnEnd: () -> Unit) {
    if (visibility != View.VISIBLE)
        visibility = View.VISIBLE
    ValueAnimator.ofFloat(0f, 1f)
        .apply {
            this.duration = duration
            this.interpolator = LinearInterpolator()
            addUpdateListener({
                (it.animatedValue as Float).apply toSet@{
                    alpha = this@toSet
                }

            })
            start()
            doOnEnd { doOnEnd() }

        }
}

fun View.slideInAnimation(duration: Long = 300, fromTop: Boolean = true, doOnEnd: () -> Unit) {
    if (visibility != View.VISIBLE)
        visibility = View.VISIBLE

    // The Y offset is a multiple of the view's own height. For a 200 px view, fromTop starts it at
    // -200 px and it moves down to its laid-out spot.
    TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, if (fromTop) -1f else 1f,  //最上面是-1f  最下面是1f  自己定
        Animation.RELATIVE_TO_SELF, 0f
    ).apply {
        this.duration = duration
        this.interpolator = AccelerateInterpolator()
        // This resolves to the Animation.doOnEnd below and is attached before startAnimation.
        doOnEnd { doOnEnd() }
        startAnimation(this)
    }
}

/**
 * Moves from place to one full height above or below. fillAfter is not set, so once it ends the
 * view is drawn at its laid-out position again.
 */
fun View.slideOutAnimation(duration: Long = 300, fromTop: Boolean = true, doOnEnd: () -> Unit) {
    if (visibility != View.VISIBLE)
        visibility = View.VISIBLE
    TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, if (fromTop) -1f else 1f
    ).apply {
        this.duration = duration
        this.interpolator = AccelerateInterpolator()
        doOnEnd { doOnEnd() }
        startAnimation(this)
    }
}


fun View.rotateAnimation(duration: Long, values: FloatArray, doOnEnd: () -> Unit) {
    if (visibility != View.VISIBLE)
        visibility = View.VISIBLE
    // Each value is a keyframe with equal time. With values 0, 180, 360 over 1000 ms, the view
    // reaches 180 degrees at 500 ms.
    ValueAnimator.ofFloat(*values)
        .apply {
            this.duration = duration
            this.interpolator = LinearInterpolator()
            addUpdateListener {
                (it.animatedValue as Float).apply {
                    rotation = this
                }
            }
            start()
            doOnEnd {
                doOnEnd()
            }
        }
}


fun View.shakeAnimation() {
    // translationX is in pixels: swings of 40 then 20 either side, ending at 0.
    ObjectAnimator.ofFloat(
        this,
        "translationX",
        0f, -40f, 0f, 40f, 0f, -20f, 0f, 20f, 0f
    ).apply {
        this.duration = 500
        // repeatCount 1 plays the sequence twice, about 1000 ms in total. No end callback is
        // offered.
        this.repeatCount = 1
        this.interpolator = LinearInterpolator()
        start()
    }
}

/**
 * Each wrapper installs a fresh listener through addListener. Calling doOnEnd and then doOnStart
 * keeps only the start handler.
 */
inline fun Animation.doOnEnd(crossinline action: (animation: Animation) -> Unit): Animation.AnimationListener =
    addListener(onEnd = action)

inline fun Animation.doOnStart(crossinline action: (animation: Animation) -> Unit): Animation.AnimationListener =
    addListener(onStart = action)

inline fun Animation.doOnRepeat(crossinline action: (animation: Animation) -> Unit): Animation.AnimationListener =
    addListener(onRepeat = action)
