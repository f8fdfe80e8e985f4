/*
 * A singleton no-argument callback whose invoke does nothing at all.
 */
package com.peltator.gif.ext

object StickerViewExtAddListenerClosure12 : Function0<Unit> {
    override fun invoke() {
    }
}
