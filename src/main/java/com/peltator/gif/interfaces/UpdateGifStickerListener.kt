package com.peltator.gif.interfaces

/**
 * Frames arrive as file paths, and one delay is shared by every frame.
 */
interface UpdateGifStickerListener {

    /**
     * [gifFrameFolder] gif帧目录
     * [frameList] 帧列表
     * [imageDelay] 帧时长
     */
    fun onAddGifSticker(gifFrameFolder: String, frameList: List<String>, imageDelay: Double)
}
