/*
 * Animator listener whose four callbacks are all empty, so attaching it reacts to no start, end,
 * cancel or repeat event.
 */
package com.peltator.gif.ui.activity

import android.animation.Animator

class GifPreviewActivityOnClickInlinedRotateClosure : Animator.AnimatorListener {
  override fun onAnimationRepeat(animator: Animator) {
  }

  override fun onAnimationEnd(animator: Animator) {
  }

  override fun onAnimationCancel(animator: Animator) {
  }

  override fun onAnimationStart(animator: Animator) {
  }

}
