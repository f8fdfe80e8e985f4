/*
 * Function object taking a String that does nothing when invoked.
 */
package com.peltator.gif.diy.ui

object DiyGifActivityInitListenerClosure3x2 : (String) -> Unit {
    override fun invoke(it: String) {}

}
