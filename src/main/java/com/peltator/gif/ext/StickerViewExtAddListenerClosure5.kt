/*
 * A singleton no-op callback that receives a sticker and returns nothing.
 */
package com.peltator.gif.ext

import com.xiaopo.flying.sticker.Sticker

object StickerViewExtAddListenerClosure5 : Function1<Sticker, Unit> {
    override fun invoke(it: Sticker) {
    }
}
