/*
 * GIF-making callback that reports Float progress, then success with the output path or a failure
 * that carries no detail.
 */
package com.peltator.gif.interfaces

interface OnMakeGifListener {
    fun onProgress(progrees: Float)
    fun onMakeGifSucceed(path: String)
    fun onMakeGifFail()
}
