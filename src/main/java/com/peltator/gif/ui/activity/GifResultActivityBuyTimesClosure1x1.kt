/*
 * Callback taking a purchased count and storing it as the common service's removeWatermarkCount.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.app.GifApplication

internal object GifResultActivityBuyTimesClosure1x1 : Function1<Int, Unit> {
    override fun invoke(buyTimes: Int) {
        // Zero or negative counts leave the stored count as it was; a positive count overwrites it
        // rather than adding.
        if (buyTimes > 0) {
            GifApplication.getCommonService().removeWatermarkCount = buyTimes
        }
    }
}
