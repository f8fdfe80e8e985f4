/*
 * Holds one media item's renditions, one typed field per named gif, mp4 or webm variant.
 */
package com.peltator.gif.bean

data class Media(
    val gif: Gif,
    val loopedmp4: Loopedmp4,
    val mediumgif: Mediumgif,
    val mp4: Mp4,
    val nanogif: Nanogif,
    val nanomp4: Nanomp4,
    val nanowebm: Nanowebm,
    val tinygif: Tinygif,
    val tinymp4: Tinymp4,
    val tinywebm: Tinywebm,
    val webm: Webm
)
