/*
 * Callbacks reporting progress, then success with a path, or failure.
 */
package com.peltator.gif.mvp.model

interface OnMakeListener {
    fun onProgress(progress: Float)
    fun onMakeSucceed(path: String)
    fun onMakeFail()
}
