/*
 * Holds one sticker's path, frame range and text, shadow, stroke and background styling as a
 * Serializable value.
 */
package com.peltator.gif.db.bean

import android.graphics.Color
import com.peltator.gif.bean.MasonicType
import java.io.Serializable

/**
 * Only stickerPath, startFrame and endFrame lack defaults; a non-null masonicType must itself be
 * Serializable, or Java serialization of this object fails.
 */
data class StickerRecover(
    val stickerPath: String,
    val startFrame: Int,
    val endFrame: Int,
    val floatArray: ArrayList<Float>? = null,
    val stickerType: Int = 0,
    val stickerText: String = "",
    val shadowAlpha: Float = 1f,
    val shadowOffset: Float = 1f,
    val shadowColor: Int = 0,
    val textAlpha: Float = 1f,
    val textColor: Int = Color.WHITE,
    val textTypeface: String = "",
    var strokeWidth: Int = 0,
    var strokeAlpha: Float = 1f,
    var strokeColor: Int = Color.WHITE,
    var backgroundColor: Int = 0,
    var backgroundAlpha: Float = 1f,
    val textAlign: Int = 1,
    val masonicKey: Long = 0,
    val masonicType: MasonicType? = null,
) : Serializable {
}
