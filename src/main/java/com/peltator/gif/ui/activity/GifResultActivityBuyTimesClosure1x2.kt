/*
 * Callback that takes a string argument, ignores it and does nothing.
 */
package com.peltator.gif.ui.activity

internal object GifResultActivityBuyTimesClosure1x2 : Function1<String, Unit> {
    override fun invoke(it: String) {
    }
}
