/*
 * Holds the settings for one GIF build: quality, loop mode, a watermark flag, a size limit, the
 * source path, the target width and height, and a map of outputs made earlier. Callers set values
 * on the nested Builder through chained calls, then build() copies them into read-only fields. The
 * output map is the same SparseArray object that the Builder held, so makers that add entries to
 * it through gifPathMap() change the map the Builder sees too.
 */
package com.peltator.gif.result.magic

import android.util.SparseArray
import com.peltator.gif.bean.GifLoop
import com.peltator.gif.bean.GifQuality

/**
 * gif生成的基本参数
 */
class GifMakeParams private constructor(builder: Builder): Any() {
    private val quality: GifQuality = builder.quality
    private val loop: GifLoop = builder.loop
    private val removeWatermark: Boolean = builder.removeWatermark
    private val limitSize: Float = builder.limitSize
    private val gifPath: String = builder.gifPath
    private val gifWidth: Int = builder.gifWidth
    private val gifHeight: Int = builder.gifHeight
    private val gifPathMap: SparseArray<String> = builder.gifPathMap
    fun quality(): GifQuality = quality
    fun loop(): GifLoop = loop
    fun removeWatermark(): Boolean = removeWatermark
    fun limitSize(): Float = limitSize
    fun gifPath(): String = gifPath
    fun gifWidth(): Int = gifWidth
    fun gifHeight(): Int = gifHeight
    fun gifPathMap(): SparseArray<String> = gifPathMap
    override fun toString(): String {
        // Leaves out removeWatermark and gifPathMap, and joins each label straight onto the
        // previous value.
        return "quality =" + quality + "loop = " + loop + "limitSize = " +
                limitSize + "gifPath = " + gifPath + "gifWidth: " +
                gifWidth + "gifHeight = " + gifHeight
    }
    /**
     * Calling build() with no setters gives SUPER_DEFINITION quality, INFINITY loop, a limit of 0,
     * an empty path, 0 by 0 pixels and an empty map.
     */
    class Builder {
        var quality:GifQuality = GifQuality.SUPER_DEFINITION
        var loop:GifLoop = GifLoop.INFINITY
        var removeWatermark:Boolean = false
        var limitSize:Float = 0F
        var gifPath:String = ""
        var gifWidth:Int = 0
        var gifHeight:Int = 0
        /**
         * Each Builder starts with its own empty map unless gifPathMap() replaces it, so outputs
         * are shared only among params that got the same map.
         */
        var gifPathMap:SparseArray<String> = SparseArray<String>()
        fun quality(quality:GifQuality): Builder {
            this.quality = quality
            return this
        }
        fun loop(loop:GifLoop): Builder {
            this.loop = loop
            return this
        }
        fun removeWatermark(remake:Boolean): Builder {
            this.removeWatermark = remake
            return this
        }
        fun limitSize(limitSize:Float): Builder {
            this.limitSize = limitSize
            return this
        }
        fun gifPath(gifPath:String): Builder {
            this.gifPath = gifPath
            return this
        }
        fun gifWidth(gifWidth:Int): Builder {
            this.gifWidth = gifWidth
            return this
        }
        fun gifHeight(gifHeight:Int): Builder {
            this.gifHeight = gifHeight
            return this
        }
        fun gifPathMap(gifPathMap:SparseArray<String>): Builder {
            this.gifPathMap = gifPathMap
            return this
        }
        /**
         * Values are read once here, so later changes to the Builder's fields do not reach the
         * built object; entries added to the shared map do.
         */
        fun build(): GifMakeParams {
            return GifMakeParams(this)
        }
     }
}
