/*
 * Groups sticker text with its colours, its stroke and blur widths, and a nullable typeface.
 */
package com.peltator.gif.bean

import android.graphics.Typeface

data class StickerInfo(var text: String, var textColor: Int, var strokeColor: Int, var strokeWidth: Int, var blurWidth: Float, var typeface: Typeface?)
