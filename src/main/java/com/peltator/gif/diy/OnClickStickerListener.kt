/*
 * Callback contract: implementers receive a StickerDetailBean through clickSticker.
 */
package com.peltator.gif.diy

import com.peltator.gif.bean.StickerDetailBean

interface OnClickStickerListener {

    fun clickSticker(stickerBean: StickerDetailBean)
}
