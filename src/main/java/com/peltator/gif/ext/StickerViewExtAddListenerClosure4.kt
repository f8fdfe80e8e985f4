/*
 * A singleton no-op callback that accepts a nullable sticker and ignores it.
 */
package com.peltator.gif.ext

import com.xiaopo.flying.sticker.Sticker

object StickerViewExtAddListenerClosure4 : Function1<Sticker?, Unit> {
    override fun invoke(sticker: Sticker?) {
    }
}
