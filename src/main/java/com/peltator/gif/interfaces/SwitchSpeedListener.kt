/*
 * Speed callbacks: one takes an Int progress, and the other takes a String speed, a Float percent
 * and whether the user caused the change.
 */
package com.peltator.gif.interfaces

interface SwitchSpeedListener {

    fun onSwitchSpeed(progress: Int)

    fun onUpdateSpeed(speed: String, percent: Float, fromUser: Boolean)
}
