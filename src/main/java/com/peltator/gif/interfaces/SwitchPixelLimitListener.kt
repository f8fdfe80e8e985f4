/*
 * Single callback that receives the selected LimitPixel, which is non-null by its signature.
 */
package com.peltator.gif.interfaces

import com.peltator.gif.bean.LimitPixel

interface SwitchPixelLimitListener {
    fun onSwitchPixelLimit(pixel: LimitPixel)
}
