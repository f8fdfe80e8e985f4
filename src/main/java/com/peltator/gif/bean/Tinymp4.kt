/*
 * Same fields as Tinygif, plus a duration stored as a Double.
 */
package com.peltator.gif.bean

data class Tinymp4(
    val dims: List<Int>,
    val duration: Double,
    val preview: String,
    val size: Int,
    val url: String
)
