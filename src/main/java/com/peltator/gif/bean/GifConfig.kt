/*
 * Carries the edit settings for a GIF built from frame files: frame paths, play mode, period,
 * canvas, gesture, effect and pixel limit. Only listPath, period and canvasSize lack defaults.
 * Stickers and cut parameters sit in companion state shared by every instance and outside each
 * serialized object, and clearStickers resets them.
 */
package com.peltator.gif.bean

import com.xiaopo.flying.sticker.Sticker
import java.io.Serializable

data class GifConfig(
    var listPath: ArrayList<String>,// gif frame path list
    var startIndex: Int = 0, //current index of frame
    var playMode: PlayMode = PlayMode.FORWARD, //gif play mode
    var period: Int, //gif period
    var filterIndex: Int = -1,
    var canvasColor: Int = 0x000000, //canvas color
    var canvasBgFile: String = "", //canvas bg file
    var canvasBorder: Int = -1,
    var canvasSize: Pair<Int, Int>,
    var gestureConfig: GestureConfig = GestureConfig(0f, 0f, 1f),
    var modifyEffect: ModifyEffect = ModifyEffect(-1, 0),
    var masonicList: ArrayList<MasonicBean>? = null,
    var canvasType: CanvasType = CanvasType.RATIO_ORIGINAL,
    var isFitCenter: Boolean = true,
    var isKeepOriginalSize: Boolean = false,
    var limitPixelSize: Int = LimitPixel.Pixel_960.limitSize()
) : Serializable {
    companion object {
        var listSticker: ArrayList<Sticker>? = null
        var cutParams: CutParams? = null

        /**
         * Releases each sticker before clearing and nulling the list, then drops cutParams; when
         * listSticker is already null the safe calls skip the release and clear.
         */
        fun clearStickers(){
            listSticker?.forEach { it.release() }
            listSticker?.clear()
            listSticker = null
            cutParams = null
        }
    }
}
