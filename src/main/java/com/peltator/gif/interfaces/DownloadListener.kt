/*
 * Download callback in which only onComplete must be overridden, since onFail and onProgress have
 * empty default bodies.
 */
package com.peltator.gif.interfaces

interface DownloadListener {

    fun onComplete(path: String)

    fun onFail(errMsg: String) {}

    fun onProgress(p: Int) {}
}
