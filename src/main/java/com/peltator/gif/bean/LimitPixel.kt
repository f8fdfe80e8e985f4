/*
 * Defines a closed set of four pixel limits, each object giving a fixed size of 320, 960, 1080 or
 * 1280 with its own description string.
 */
package com.peltator.gif.bean

sealed class LimitPixel {
    abstract fun desc():String
    abstract fun limitSize():Int

    object Pixel_320: LimitPixel() {
        override fun desc(): String = "320像素（微信表情包使用）"
        override fun limitSize(): Int = 320
    }
    object Pixel_960: LimitPixel() {
        override fun desc(): String = "960像素（微信分享专用）"
        override fun limitSize(): Int = 960
    }
    object Pixel_1080: LimitPixel() {
        override fun desc(): String = "1080像素（高清大图）"
        override fun limitSize(): Int = 1080
    }
    object Pixel_1280: LimitPixel() {
        override fun desc(): String = "1280像素（专业场景使用）"
        override fun limitSize(): Int = 1280
    }

    companion object{
        const val WECHAT_GIF_LIMIT_SIZE = 5
        /**
         * Returns the four limits in ascending size order, building a new list on each call, so a
         * caller may change it without affecting later calls.
         */
        fun limitPixelList():List<LimitPixel>{
            return mutableListOf(Pixel_320,Pixel_960,Pixel_1080,Pixel_1280)
        }
    }
}
