/*
 * Holds a GIF's thumbnail and GIF addresses with pixel width and height.
 */
package com.peltator.gif.bean

data class GifPreviewBean(
        val thumb: String,
        val gifUrl: String,
        val gifWidth: Int,
        val gifHeight: Int
)
