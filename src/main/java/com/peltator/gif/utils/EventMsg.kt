/*
 * A mutable message passed to observers, holding an int code and two optional untyped arguments.
 */
package com.peltator.gif.utils

data class EventMsg(
    var from: Int, var arg1: Any? = null, var arg2: Any? = null
) {
    companion object {
        const val EVENT_PAUSE_PLAY = 0x100
        const val EVENT_SET_PLAY_STAR_END = 0x101
        const val EVENT_SET_CURRENT_STICKER_INDEX = 0x102
    }
}
