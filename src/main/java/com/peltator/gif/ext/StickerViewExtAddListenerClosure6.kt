/*
 * A singleton no-op callback that takes a nullable sticker and an index.
 */
package com.peltator.gif.ext

import com.xiaopo.flying.sticker.Sticker

object StickerViewExtAddListenerClosure6 : Function2<Sticker?, Int, Unit> {
    override fun invoke(sticker: Sticker?, index: Int) {
    }
}
