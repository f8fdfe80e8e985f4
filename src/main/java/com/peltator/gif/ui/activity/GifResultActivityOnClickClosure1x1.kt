/*
 * Zero-argument callback that calls the held activity's removeWaterMark each time it is invoked.
 */
package com.peltator.gif.ui.activity

internal class GifResultActivityOnClickClosure1x1(private val activity: GifResultActivity) : Function0<Unit> {
  override fun invoke() {
    activity.removeWaterMark()
  }

}
