package com.peltator.gif.bean

data class StickerColor(private val color: Int) {
    var isClicked: Boolean = false

    fun getColor(): Int {
        return color
    }
}
