package com.peltator.gif.bean

data class StickerColor(val color: Int) {
    var isClicked: Boolean = false

    // TextStickerDialog sets the flag as `clicked`
    var clicked: Boolean
        get() = isClicked
        @JvmName("setClickedValue") set(value) {
            isClicked = value
        }
}
