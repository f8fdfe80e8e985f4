package com.peltator.gif.bean

data class StickerColor(val color: Int) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var isClicked: Boolean = false

    /** the same flag as isClicked (callers use both names) */
    var clicked: Boolean
        get() = isClicked
        /**
         * Renamed because isClicked already produces the JVM setter setClicked.
         */
        @JvmName("setClickedFlag") set(value) {
            isClicked = value
        }
}
