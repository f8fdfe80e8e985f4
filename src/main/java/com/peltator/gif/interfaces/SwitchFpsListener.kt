/*
 * Single callback that receives a frames-per-second value as an Int.
 */
package com.peltator.gif.interfaces

interface SwitchFpsListener {
    fun onSwitchFps(fps: Int)
}
