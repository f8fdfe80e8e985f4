/*
 * Stores the settings of one partial blur region and turns them into a GPUImage filter on demand;
 * being Serializable, a settings object can be kept or passed as a whole.
 */
package com.peltator.gif.bean

import com.peltator.gif.filter.GPUImageGaussianBlurPartialFilter
import com.peltator.gif.filter.GPUImageMasonicPartialFilter

import java.io.Serializable

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

data class MasonicBean(
    var coordinateArray: FloatArray = FloatArray(8),
    var width: Int = 0,
    var height: Int = 0,
    var shape: Int,
    var type: Int,
    var blurRatio: Float = 0f
) : Serializable {

    /**
     * Picks the filter by type, 0 giving a Gaussian blur and 1 the Masonic filter, then copies
     * size, shape, coordinates and ratio into it; any other type yields null.
     */
    fun unpack() : GPUImageFilter? {
        return when(type) {
            0 -> {
                GPUImageGaussianBlurPartialFilter().apply {
                    setRectSize(
                        width,
                        height
                    )
                    setShape(shape)
                    setBlurCoordinateArray(coordinateArray)
                    setBlurRatio(blurRatio)
                }
            }
            1 -> {
                GPUImageMasonicPartialFilter().apply {
                    setRectSize(
                        width,
                        height
                    )
                    setShape(shape)
                    setBlurCoordinateArray(coordinateArray)
                    setBlurRatio(blurRatio)
                }
            }
            else -> {null}
        }
    }

}
