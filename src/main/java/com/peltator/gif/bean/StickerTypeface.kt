/*
 * One font choice for text stickers. The typeface stays null until the font is loaded, and
 * isActive marks the chosen entry.
 */
package com.peltator.gif.bean

import android.graphics.Typeface

/**
 * 文字贴纸的一种字体：[typeface] 下载并加载后才有，[thumb] 为预览图，[url] 为字体文件地址。
 */
data class StickerTypeface(var typeface: Typeface?, var thumb: String, var url: String) {
    var active: Boolean = false

    var isActive: Boolean
        get() = active
        /**
         * Renamed for Java callers so it does not clash with active's own setActive.
         */
        @JvmName("setIsActive")
        set(value) {
            active = value
        }
}
