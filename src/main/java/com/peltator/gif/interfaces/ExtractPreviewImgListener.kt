/*
 * Extraction callback that reports Int progress, then a success flag, a list of paths and an fps
 * value.
 */
package com.peltator.gif.interfaces

import java.util.ArrayList

interface ExtractPreviewImgListener {

    fun onExtractProgress(progress: Int)

    fun onExtractResult(success: Boolean, path: ArrayList<String>, fps: Int)
}
