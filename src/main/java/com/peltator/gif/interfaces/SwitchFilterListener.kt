/*
 * Single callback that receives the index of the selected filter.
 */
package com.peltator.gif.interfaces

interface SwitchFilterListener {
    fun onSwitchFilter(selectedFilterIndex: Int)
}
