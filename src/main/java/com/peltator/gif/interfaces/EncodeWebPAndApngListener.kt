/*
 * Encoding callback with a Float progress report and separate success-and-path results for WebP
 * and APNG output.
 */
package com.peltator.gif.interfaces

interface EncodeWebPAndApngListener {

    fun onEncodeProgress(progress: Float)

    fun onEncodeWebpResult(success: Boolean, webpPath: String)

    fun onEncodeApngResult(success: Boolean, apngPath: String)
}
