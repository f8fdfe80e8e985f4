/*
 * Holds the dims, preview, size and url of one Webm entry.
 */
package com.peltator.gif.bean

data class Webm(
    val dims: List<Int>,
    val preview: String,
    val size: Int,
    val url: String
)
