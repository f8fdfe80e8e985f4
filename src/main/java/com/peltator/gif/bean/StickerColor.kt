package com.peltator.gif.bean

data class StickerColor(val color: Int) {
    var isClicked: Boolean = false
}
