/*
 * Argument-free callback; implementers react inside loadBodySuccess.
 */
package com.peltator.gif.diy

/**
 * 加载形态成功的回调
 */
interface OnLoadBodySuccess {

    fun loadBodySuccess()
}
