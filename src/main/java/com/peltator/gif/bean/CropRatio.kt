/*
 * Pairs a crop label and selector drawable with a CropView crop mode, and supplies the fixed set
 * of ratio choices.
 */
package com.peltator.gif.bean

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.widget.cut.CropView

data class CropRatio(var label: String, var drawable: Int, var cropMode: CropView.CropModeEnum){

    companion object {
        /**
         * Builds a fresh mutable list on every call, so a caller can change its copy without
         * affecting other callers. The first, free-form entry takes its label from a string
         * resource through GifApplication's context, so that context must already exist when this
         * runs.
         */
        fun cropRatioList(): MutableList<CropRatio> {
            return arrayOf(
                CropRatio(
                    GifApplication.getContext().getString(R.string.text_arbitrary),
                    R.drawable.selector_canvas_original, CropView.CropModeEnum.FREE
                ),
                CropRatio("1:1", R.drawable.selector_canvas_1_1, CropView.CropModeEnum.SQUARE),
                CropRatio("2:3", R.drawable.selector_canvas_2_3, CropView.CropModeEnum.RATIO_2_3),
                CropRatio("3:2", R.drawable.selector_canvas_3_2, CropView.CropModeEnum.RATIO_3_2),
                CropRatio("4:3", R.drawable.selector_canvas_4_3, CropView.CropModeEnum.RATIO_4_3),
                CropRatio("3:4", R.drawable.selector_canvas_3_4, CropView.CropModeEnum.RATIO_3_4),
                CropRatio("9:16", R.drawable.selector_canvas_9_16, CropView.CropModeEnum.RATIO_9_16),
                CropRatio("16:9", R.drawable.selector_canvas_16_9, CropView.CropModeEnum.RATIO_16_9),
            ).toMutableList()
        }
    }

}
