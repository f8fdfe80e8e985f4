/*
 * Two Int callbacks: onSwitchPercent takes a progress value, and onUpdatePercent takes a value
 * named speed.
 */
package com.peltator.gif.interfaces

interface SwitchPercentListener {

    fun onSwitchPercent(progress: Int)

    fun onUpdatePercent(speed: Int)
}
