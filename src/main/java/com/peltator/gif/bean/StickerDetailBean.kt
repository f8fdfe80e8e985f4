/*
 * Describes one sticker image. A "sticker/" prefix marks a local sticker, and imageDely above zero
 * marks a GIF whatever isGif holds.
 */
package com.peltator.gif.bean

data class StickerDetailBean(var thumUrl: String, var originalUrl: String, var imageDely: Double, var isGif: Boolean = false, var timestamp: Long = 0) {

    companion object {
        fun isLocalSticker(url: String): Boolean {
           return url.startsWith("sticker/")
        }
    }

    /**
     * Checks thumUrl only, never originalUrl.
     */
    fun isLocalSticker(): Boolean {
        return thumUrl.startsWith("sticker/")
    }

    //imageDely 大于 0 即为 GIF 贴纸
    fun isGifSticker(): Boolean {
        return imageDely > 0
    }
}
