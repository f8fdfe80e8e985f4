/*
 * Builds a fresh list of seven image-adjustment entries and maps a chosen entry back to its
 * position and progress. Each entry pairs a localized label, an icon resource, a GPUImage filter
 * (none for entry 0) and a default progress. The lookups call modifyList() again each time, so
 * every call creates new filter objects. They match entries by label, not by modifyId.
 * GifApplication.context must be ready before any of these methods run.
 */
package com.peltator.gif.bean

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter

/**
 * @category  图片调整 参数对象
 * modifyId 每一组参数的id
 * label 效果 文字描述
 * drawable 效果 icon
 * filter 效果 实现对象
 * progress 对应效果 的 默认进度显示
 */
data class ModifyType(
    var modifyId: Int,
    var label: String,
    var drawable: Int,
    var filter: GPUImageFilter?,
    var progress: Int
){
    companion object{

        fun modifyList() : MutableList<ModifyType>{
            // The list order sets the index that the lookups return, and here each modifyId equals
            // its position, 0 through 6.
            return mutableListOf(
                ModifyType(0,GifApplication.context.getString(R.string.text_none),R.mipmap.ic_none,null,0),
                ModifyType(1,GifApplication.context.getString(R.string.text_modify_brightness),R.drawable.selector_modify_brightness,GPUImageBrightnessFilter(),50),
                ModifyType(2,GifApplication.context.getString(R.string.text_modfiy_contrast),R.drawable.selector_modify_contrast,GPUImageContrastFilter(),30),
                ModifyType(3,GifApplication.context.getString(R.string.text_modify_saturation),R.drawable.selector_modify_saturation,GPUImageSaturationFilter(),50),
                ModifyType(4,GifApplication.context.getString(R.string.text_modify_sharpen),R.drawable.selector_modify_shapen,GPUImageSharpenFilter(),50),
                ModifyType(5,GifApplication.context.getString(R.string.text_modify_hue),R.drawable.selector_modify_hue,GPUImageHueFilter(),25),
                ModifyType(6,GifApplication.context.getString(R.string.text_modify_color),R.drawable.selector_modify_color,GPUImageRGBFilter(),100)
            )
        }

        /**
         * 获取点击的modifyType 对应的 集合下标
         */
        fun modifyIndex(modifyType: ModifyType?) : Int{
            // If no label matches, 0 is returned, the same result as for null, so "none" and "not
            // found" look alike.
            var index = 0
            if(modifyType == null) return 0
            // The loop does not break, so if two labels were equal, the last match would win.
            modifyList().forEachIndexed { i, modifyMode ->
                if(modifyMode.label == modifyType.label){
                    // For example, an entry whose label equals the hue string gives 5.
                    index = i
                }
            }
            return index
        }

        /**
         * 获取 modifyType 的下标以及 进度值
         * 没有就被进入 默认数据框架下的值
         */
        fun getModifyEffect (modifyType: ModifyType?) : ModifyEffect {
            if(modifyType == null) return ModifyEffect(0,0)
            // Stays ModifyEffect(0,0) when no label matches.
            var modifyEffect = ModifyEffect(0,0)
            modifyList().forEachIndexed { i, modifyMode ->
                if(modifyMode.label == modifyType.label){
                    // The index comes from the list but the progress comes from the argument, so
                    // the caller's current value is kept: a hue entry at progress 40 gives
                    // ModifyEffect(5, 40).
                    modifyEffect = ModifyEffect(i,modifyType.progress)
                }
            }
            return modifyEffect
        }
    }
}
