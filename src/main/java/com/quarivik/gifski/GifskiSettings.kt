package com.quarivik.gifski

/**
 * Settings of one [Gifski] encoding.
 *
 * @property width output width in pixels; 0 keeps each frame's own width
 * @property height output height in pixels; 0 keeps the frame's height (scaled with the width when only the width is set)
 * @property quality 1..100: 100 keeps the most colours (median cut + dithering), lower values posterize the
 * frames before quantizing, which gives smaller files
 * @property repeat loop setting, read as a signed 16-bit number: 0 loops forever, -1 ('\uFFFF') plays once,
 * n > 0 repeats n more times
 */
class GifskiSettings(
    var width: Int = 0,
    var height: Int = 0,
    var quality: Byte = 90,
    var repeat: Char = '\u0000'
) {
    /** [repeat] as the signed number it stands for */
    val repeatCount: Int get() = repeat.code.toShort().toInt()

    override fun toString(): String = "GifskiSettings(width=$width, height=$height, quality=$quality, repeat=$repeatCount)"
}
