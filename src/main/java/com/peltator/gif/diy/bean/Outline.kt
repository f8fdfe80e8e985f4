/*
 * Describes a remote outline image: its size, frame size, rotation values, start offsets, id, uid,
 * URL and atime.
 */
package com.peltator.gif.diy.bean

import android.graphics.RectF

/**
 * faceLocation is the only var, so the rectangle can be swapped after the other fields are fixed.
 */
data class Outline(
    val _id: String,
    val atime: Double,
    val frame_height: Int,
    val frame_width: Int,
    val height: Int,
    val rotate: Int,
    val rotate_x: Int,
    val rotate_y: Int,
    val start_x: Int,
    val start_y: Int,
    val uid: String,
    val url: String,
    val width: Int,
    var faceLocation: RectF
)
