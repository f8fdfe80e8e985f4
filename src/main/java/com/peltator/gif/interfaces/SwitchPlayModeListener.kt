/*
 * Single callback that receives a non-null PlayMode.
 */
package com.peltator.gif.interfaces

import com.peltator.gif.bean.PlayMode

interface SwitchPlayModeListener {
    fun onSwitchPlayMode(playMode: PlayMode)
}
