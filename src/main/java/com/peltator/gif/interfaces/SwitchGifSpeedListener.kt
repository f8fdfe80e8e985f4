/*
 * Single callback that receives a GIF speed as a Float.
 */
package com.peltator.gif.interfaces

interface SwitchGifSpeedListener {
    fun onSwitchGifSpeed(speed: Float)
}
