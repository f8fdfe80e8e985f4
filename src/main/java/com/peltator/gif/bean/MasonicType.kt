/*
 * Describes one masking tool, gaussian blur or mosaic in a rectangular or round shape, and builds
 * fresh partial filters from it. Each factory copies this object's shape onto a new filter and,
 * for mosaic, derives an index from the filters already in the caller's map. The companion lists
 * the four tools and maps a tool back to its list position.
 */
package com.peltator.gif.bean

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.filter.GPUImageGaussianBlurPartialFilter
import com.peltator.gif.filter.GPUImageMasonicPartialFilter
import com.peltator.gif.filter.MasonicInterface

import java.io.Serializable

/**
 * type: 0 = gaussian blur, 1 = mosaic; shape: 0 = rectangle, 1 = round
 */
data class MasonicType(var label: String = "", var drawable: Int = -1, var drawableSelected: Int = -1, var shape: Int, var type: Int) : Serializable {
    /**
     * Switches on this object's type; any type other than 0 or 1 matches no branch and returns
     * null.
     */
    fun getFilter(masonicMap: LinkedHashMap<Long, MasonicInterface>): MasonicInterface? {
        var masonicInterface: MasonicInterface? = null
        when (type) {
            0 -> {
                masonicInterface = GPUImageGaussianBlurPartialFilter()
                masonicInterface.shape = shape
            }
            1 -> {

                masonicInterface = GPUImageMasonicPartialFilter()
                masonicInterface.shape = shape
                val index = getGPUImageMasonicFilterIndex(masonicMap)
                masonicInterface.index = index

            }
        }
        return masonicInterface
    }

    /**
     * Same as the one-argument getFilter but switches on the type argument, which shadows the
     * property, while shape still comes from this object.
     */
    fun getFilterByType(masonicMap: LinkedHashMap<Long, MasonicInterface>, type: Int): MasonicInterface? {
        var masonicInterface: MasonicInterface? = null
        when (type) {
            0 -> {
                masonicInterface = GPUImageGaussianBlurPartialFilter()
                masonicInterface.shape = shape
            }
            1 -> {
                masonicInterface = GPUImageMasonicPartialFilter()
                masonicInterface.shape = shape
                val index = getGPUImageMasonicFilterIndex(masonicMap)
                masonicInterface.index = index
            }
        }
        return masonicInterface
    }

    /**
     * MosaicFilter 需要指定一个索引
     */
    private fun getGPUImageMasonicFilterIndex(masonicMap: LinkedHashMap<Long, MasonicInterface>): Int {
        var continuous = 0
        val filters = masonicMap.values
        for (filter in filters) {
            if (filter is GPUImageMasonicPartialFilter) {
                continuous++
            }
        }
        // Parity of the mosaic filters already in the map, so successive mosaics alternate between
        // 0 and 1 only if each is added to the map before the next is built; e.g. 3 mosaics plus
        // any blurs give 3 % 2 = 1, and an empty map gives 0.
        return continuous % 2
    }

    /**
     * Builds a new filter of this type and shape that takes the rect size and coordinate array of
     * the given filter, so its placed region carries over; if that filter is still in the map, it
     * counts toward the mosaic index.
     */
    fun getFilter(masonicMap: LinkedHashMap<Long, MasonicInterface>, masonicInterface: MasonicInterface): MasonicInterface? {
        var masonic: MasonicInterface? = null
        when (type) {
            0 -> {
                masonic = GPUImageGaussianBlurPartialFilter()
                masonic.shape = shape
                masonic.setRectSize(masonicInterface.rectSize.first, masonicInterface.rectSize.second)
                masonic.setBlurCoordinateArray(masonicInterface.coordinateArray)
            }
            1 -> {
                masonic = GPUImageMasonicPartialFilter()
                masonic.shape = shape
                val index = getGPUImageMasonicFilterIndex(masonicMap)
                masonic.index = index

                masonic.setRectSize(masonicInterface.rectSize.first, masonicInterface.rectSize.second)
                masonic.setBlurCoordinateArray(masonicInterface.coordinateArray)
            }
        }
        return masonic
    }

    companion object {
        /**
         * Builds a new list on each call, in the order rectangle mosaic, round mosaic, rectangle
         * blur, round blur, with labels read from the application context.
         */
        fun masonicList(): List<MasonicType> {
            val rectangleString: String = GifApplication.context.getString(R.string.text_rectangle_masonic)
            val roundString: String = GifApplication.context.getString(R.string.circle_masonic)
            val rectangleBlurString: String = GifApplication.context.getString(R.string.text_rectangle_blur)
            val roundBlurString: String = GifApplication.context.getString(R.string.text_circle_blur)
            return mutableListOf(MasonicType(label = rectangleString, drawable = R.mipmap.ic_masonic_rectangle, drawableSelected = R.mipmap.ic_masonic_rectangle_selected, shape = 0, type = 1),
                    MasonicType(label = roundString, drawable = R.mipmap.ic_masonic_round, drawableSelected = R.mipmap.ic_masonic_round_selected, shape = 1, type = 1),
                    MasonicType(label = rectangleBlurString, drawable = R.mipmap.ic_gaussian_rectangle, drawableSelected = R.mipmap.ic_gaussian_rectangle_selected, shape = 0, type = 0),
                    MasonicType(label = roundBlurString, drawable = R.mipmap.ic_gaussian_round, drawableSelected = R.mipmap.ic_gaussian_round_selected, shape = 1, type = 0))
        }

        fun masonicIndex(masonicType: MasonicType?): Int {
            var index = 0
            if (masonicType == null) {
                return index
            } else {
                // Matches by label alone and keeps the last match; a null or unmatched type gives
                // 0, the rectangle mosaic entry, while the round blur label gives 3.
                masonicList().forEachIndexed { i, masonicTypeItem ->
                    if (masonicTypeItem.label == masonicType.label) {
                        index = i
                    }
                }
            }
            return index
        }
    }
}
