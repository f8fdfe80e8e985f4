/*
 * Lowers the common service's removeWatermarkCount by one, clamped at zero: 3 becomes 2, while 0
 * stays 0.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.app.GifApplication

internal object GifResultActivityConsumeRemoveWatermarkCountClosure : Function0<Unit> {
    override fun invoke() {
        GifApplication.getCommonService().removeWatermarkCount = Math.max(0, GifApplication.getCommonService().removeWatermarkCount - 1)
    }
}
