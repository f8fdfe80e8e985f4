/*
 * Sticker callbacks: one takes a TextSticker with a flag saying whether it is new, and the other
 * takes a drawable sticker path.
 */
package com.peltator.gif.interfaces

import com.xiaopo.flying.sticker.TextSticker

interface UpdateStaticStickerListener {

    fun onUpdateTextSticker(textSticker: TextSticker, isNewSticker: Boolean)

    fun onAddDrawableSticker(drawableStickerPath: String)
}
