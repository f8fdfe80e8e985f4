/*
 * Describes one remote image by id, uid, URL, pixel width and height, and a numeric atime.
 */
package com.peltator.gif.diy.bean

data class Feature(
    val _id: String,
    val atime: Double,
    val height: Int,
    val uid: String,
    val url: String,
    val width: Int
)
