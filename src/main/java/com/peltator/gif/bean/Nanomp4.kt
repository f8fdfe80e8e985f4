/*
 * Holds one MP4 entry's dimensions, duration, preview, size and URL.
 */
package com.peltator.gif.bean

data class Nanomp4(
    val dims: List<Int>,
    val duration: Double,
    val preview: String,
    val size: Int,
    val url: String
)
