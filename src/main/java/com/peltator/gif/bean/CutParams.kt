/*
 * Carries the crop rect, frame rect, rotation, mirror flag and output size of a cut, and converts
 * them into a CutParamsRecover.
 */
package com.peltator.gif.bean

import android.graphics.RectF
import com.peltator.gif.db.bean.CutParamsRecover
import java.io.Serializable

data class CutParams(
    var cropRectF: RectF?,
    var frameRectF: RectF?,
    var rotateDegree: Float,
    var isMirror: Boolean,
    var cutSize: Pair<Int, Int>?,
    var isTemplate: Boolean = false//给模版有关的
) : Serializable {
    override fun toString(): String {
        return "CutParams(cropRectF=$cropRectF, frameRectF=$frameRectF, rotateDegree=$rotateDegree, isMirror=$isMirror, cutSize=$cutSize, isTemplate=$isTemplate)"
    }
    /**
     * Flattens each RectF into left, top, right and bottom. RectF edges are plain floats, so each
     * list holds four values, or none when the rect is null. For example, RectF(0, 0, 100, 50)
     * gives [0, 0, 100, 50].
     */
    fun convertCutParams(): CutParamsRecover {
        val cropParams = arrayListOf<Float>()
        cropRectF?.left?.let { cropParams.add(it) }
        cropRectF?.top?.let { cropParams.add(it) }
        cropRectF?.right?.let { cropParams.add(it) }
        cropRectF?.bottom?.let { cropParams.add(it) }
        val frameParams = arrayListOf<Float>()
        frameRectF?.left?.let { frameParams.add(it) }
        frameRectF?.top?.let { frameParams.add(it) }
        frameRectF?.right?.let { frameParams.add(it) }
        frameRectF?.bottom?.let { frameParams.add(it) }
        return CutParamsRecover(
            cropParams,
            frameParams,
            rotateDegree,
            isMirror,
            cutSize,
            isTemplate
        )
    }
}
