/*
 * A singleton function object taking a sticker and performing no action.
 */
package com.peltator.gif.ext

import com.xiaopo.flying.sticker.Sticker

object StickerViewExtAddListenerClosure3 : Function1<Sticker, Unit> {
    override fun invoke(it: Sticker) {
    }
}
