/*
 * Keeps one ordered list of filter types that drives both the picker labels and the filters built
 * for them. getFilters turns the name table into list items, createFilter maps a list position
 * back to an enum constant, and createFilterForType returns a newly configured GPUImage filter,
 * some of them groups of simpler filters. FilterAdjuster wraps one built filter and, for the
 * filter classes it recognises, rescales a slider value into a single parameter; canAdjust asks
 * this without changing anything.
 */
package com.peltator.gif.utils

import android.content.Context
import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

/**
 * 编辑页的滤镜表（served GPUImage 2.1.0 上）：第 0 个为原图，
 * [createFilter] 按下标、[createFilterForType] 按类型造滤镜；[FilterAdjuster] 把 0~100 的进度换成滤镜参数。
 */
object GPUImageFilterTools {

    /**
     * Declaration order matters because createFilter indexes FilterType.values(), so a constant's
     * position here is the position its picker item must have; inserting a constant shifts every
     * later index.
     */
    enum class FilterType {
        NONE, SEPIA, GRAYSCALE, WARM, COOL, VIGNETTE, FADE, VIVID, MONOCHROME, INVERT,
        EMBOSS, POSTERIZE, SKETCH, TOON, PIXELATION
    }

    data class FilterItem(val name: String, val filterType: FilterType)

    /**
     * A linked map keeps insertion order, which here repeats the enum order, so list position i
     * from getFilters matches FilterType.values()[i].
     */
    private val filterNames = linkedMapOf(
        FilterType.NONE to "原图",
        FilterType.SEPIA to "怀旧",
        FilterType.GRAYSCALE to "黑白",
        FilterType.WARM to "暖阳",
        FilterType.COOL to "清凉",
        FilterType.VIGNETTE to "暗角",
        FilterType.FADE to "褪色",
        FilterType.VIVID to "鲜艳",
        FilterType.MONOCHROME to "单色",
        FilterType.INVERT to "反色",
        FilterType.EMBOSS to "浮雕",
        FilterType.POSTERIZE to "色调分离",
        FilterType.SKETCH to "素描",
        FilterType.TOON to "卡通",
        FilterType.PIXELATION to "像素"
    )

    /**
     * Builds a new mutable list on every call, so a caller can edit its copy without touching the
     * table.
     */
    fun getFilters(): MutableList<FilterItem> =
        filterNames.map { (type, name) -> FilterItem(name, type) }.toMutableList()

    fun createFilter(context: Context, index: Int): GPUImageFilter {
        val types = FilterType.values()
        // Any index outside the enum's range, negative included, falls back to NONE; e.g. 15 or -1
        // gives a plain pass-through GPUImageFilter instead of throwing.
        val type = if (index in types.indices) types[index] else FilterType.NONE
        return createFilterForType(context, type)
    }

    fun createFilterForType(context: Context, type: FilterType): GPUImageFilter {
        // The when is an expression over the enum, so a new FilterType will not compile until it
        // gets a branch here; each call returns a new filter instance.
        return when (type) {
            FilterType.NONE -> GPUImageFilter()
            FilterType.SEPIA -> GPUImageSepiaToneFilter()
            FilterType.GRAYSCALE -> GPUImageGrayscaleFilter()
            // The filter is built at one temperature and then set to another, so the setter's
            // value is what it ends up with: 7500 for WARM and 4000 for COOL, with tint 0.
            FilterType.WARM -> GPUImageWhiteBalanceFilter(6500f, 0f).apply { setTemperature(7500f) }
            FilterType.COOL -> GPUImageWhiteBalanceFilter(5000f, 0f).apply { setTemperature(4000f) }
            FilterType.VIGNETTE -> GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0f, 0f, 0f), 0.3f, 0.75f)
            // A group applies its filters in list order: contrast lowered to 0.75, then saturation
            // to 0.7, then a small brightness lift of 0.05.
            FilterType.FADE -> GPUImageFilterGroup(
                listOf(GPUImageContrastFilter(0.75f), GPUImageSaturationFilter(0.7f), GPUImageBrightnessFilter(0.05f))
            )
            FilterType.VIVID -> GPUImageFilterGroup(
                listOf(GPUImageSaturationFilter(1.5f), GPUImageContrastFilter(1.15f))
            )
            FilterType.MONOCHROME -> GPUImageMonochromeFilter()
            FilterType.INVERT -> GPUImageColorInvertFilter()
            FilterType.EMBOSS -> GPUImageEmbossFilter()
            FilterType.POSTERIZE -> GPUImagePosterizeFilter()
            FilterType.SKETCH -> GPUImageSketchFilter()
            FilterType.TOON -> GPUImageToonFilter()
            FilterType.PIXELATION -> GPUImagePixelationFilter()
        }
    }

    /**
     * 把进度（0~100）换成所持滤镜的参数；不认识的滤镜什么也不做。
     */
    class FilterAdjuster(private val filter: GPUImageFilter?) {

        /**
         * Calls the private adjust with -1, which only checks the filter class; a null filter is
         * never adjustable.
         */
        fun canAdjust(): Boolean = filter != null && adjust(filter, -1)

        fun adjust(percentage: Int) {
            // Clamping to 0..100 keeps the value non-negative, so a public call never takes the
            // probe path; 130 acts as 100 and -5 as 0.
            filter?.let { adjust(it, percentage.coerceIn(0, 100)) }
        }

        /**
         * Linear map from 0..100 onto start..end: 50 in -1..1 gives 0, and 25 in 2000..8000 gives
         * 3500.
         */
        private fun range(percentage: Int, start: Float, end: Float): Float =
            (end - start) * percentage / 100.0f + start

        /** percentage < 0 只问能否调节 */
        private fun adjust(f: GPUImageFilter, percentage: Int): Boolean {
            // A negative percentage marks a probe: the branch is still chosen, so the result says
            // whether the class is recognised, but no setter runs.
            val probe = percentage < 0
            // The is checks also match subclasses, and the first matching branch wins. Adjusting
            // WARM or COOL replaces its preset temperature (50 sets 5000); posterize truncates, so
            // 50 gives 25.5 and then 25 levels.
            when (f) {
                is GPUImageBrightnessFilter -> if (!probe) f.setBrightness(range(percentage, -1.0f, 1.0f))
                is GPUImageContrastFilter -> if (!probe) f.setContrast(range(percentage, 0.0f, 2.0f))
                is GPUImageSaturationFilter -> if (!probe) f.setSaturation(range(percentage, 0.0f, 2.0f))
                is GPUImageSharpenFilter -> if (!probe) f.setSharpness(range(percentage, -4.0f, 4.0f))
                is GPUImageHueFilter -> if (!probe) f.setHue(range(percentage, 0.0f, 360.0f))
                is GPUImageRGBFilter -> if (!probe) f.setRed(range(percentage, 0.0f, 1.0f))
                is GPUImageExposureFilter -> if (!probe) f.setExposure(range(percentage, -10.0f, 10.0f))
                is GPUImageGammaFilter -> if (!probe) f.setGamma(range(percentage, 0.0f, 3.0f))
                is GPUImageHazeFilter -> if (!probe) f.setDistance(range(percentage, -0.3f, 0.3f))
                is GPUImageSepiaToneFilter -> if (!probe) f.setIntensity(range(percentage, 0.0f, 2.0f))
                is GPUImageVignetteFilter -> if (!probe) f.setVignetteStart(range(percentage, 0.0f, 1.0f))
                is GPUImagePosterizeFilter -> if (!probe) f.setColorLevels(range(percentage, 1f, 50f).toInt())
                is GPUImagePixelationFilter -> if (!probe) f.setPixel(range(percentage, 1.0f, 100.0f))
                is GPUImageWhiteBalanceFilter -> if (!probe) f.setTemperature(range(percentage, 2000.0f, 8000.0f))
                else -> return false
            }
            return true
        }
    }
}
