/*
 * Groups frame paths with an order index, a from/to range and selection state.
 */
package com.peltator.gif.bean

data class FrameGroupBean(
    var frameList: MutableList<String>,
    var orderIndex: Int,
    var from: Int, var to: Int, var isSelected: Boolean,
    var mediaType: Int//0图片 1视频 2gif
) {
    /**
     * Allowed mediaType values, matching the field's inline note.
     */
    companion object {
        const val PICTURE = 0
        const val VIDEO = 1
        const val GIF = 2
    }
}
