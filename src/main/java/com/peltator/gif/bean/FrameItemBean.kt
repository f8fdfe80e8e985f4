/*
 * Pairs one frame's path with its position; both fields can change after creation.
 */
package com.peltator.gif.bean

data class FrameItemBean(
    var path: String,
    var orderIndex: Int
)
