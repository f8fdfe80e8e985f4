/*
 * Serializable crop state in which each rectangle is stored as a list of floats rather than a
 * RectF.
 */
package com.peltator.gif.db.bean

import android.graphics.RectF
import com.peltator.gif.bean.CutParams
import java.io.Serializable

data class CutParamsRecover(
    var cropRectF: ArrayList<Float>? = null,
    var frameRectF: ArrayList<Float>? = null,
    var rotateDegree: Float,
    var isMirror: Boolean,
    var cutSize: Pair<Int, Int>?,
    var isTemplate: Boolean = false
)  :Serializable{
    /**
     * Reads left, top, right and bottom from list positions 0 to 3, and each missing entry becomes
     * 0f, so cropRectF = [10, 20] gives RectF(10, 20, 0, 0) and a null list gives an all-zero
     * rectangle.
     */
    fun convertCutParams(): CutParams{
        val cropRect = RectF(cropRectF?.getOrNull(0) ?: 0f, cropRectF?.getOrNull(1) ?: 0f,
            cropRectF?.getOrNull(2) ?: 0f, cropRectF?.getOrNull(3) ?: 0f)
        val frameRect = RectF(frameRectF?.getOrNull(0) ?: 0f, frameRectF?.getOrNull(1) ?: 0f,
            frameRectF?.getOrNull(2) ?: 0f, frameRectF?.getOrNull(3) ?: 0f)
        return CutParams(cropRect,frameRect,rotateDegree,isMirror,cutSize,isTemplate)
    }
}
