/*
 * Single callback that receives a brand opacity as a Float.
 */
package com.peltator.gif.interfaces

interface SwitchBrandOpacityListener {

    fun onSwitchBrandOpacity(opacity: Float)
}
