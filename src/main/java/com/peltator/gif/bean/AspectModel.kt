/*
 * Describes one aspect-ratio choice. It holds a localized title, a normal and a selected image
 * resource, a selected flag and a numeric ratio.
 */
package com.peltator.gif.bean

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

data class AspectModel(
    var title: String,
    var resId: Int,
    var selectedId : Int,
    var isSelected: Boolean,
    var aspect: Double,
) {
    companion object {
        /**
         * Returns six choices with only the first one selected. Each call builds new objects, so
         * changing isSelected in one list leaves later lists unchanged. The first two entries both
         * use 0.0, so aspect alone cannot tell them apart. The others store quotients, for example
         * 16.0 / 9.0 ≈ 1.778 and 4.0 / 3.0 ≈ 1.333.
         */
        fun aspectList() = mutableListOf(
            AspectModel(
                GifApplication.context.getString(R.string.str_origin_aspect),
                R.mipmap.ascept_origin,
                R.mipmap.ascept_origin_selected,
                true,
                0.0
            ),
            AspectModel(
                GifApplication.context.getString(R.string.str_free_scale),
                R.mipmap.ascept_free,
                R.mipmap.ascept_selected,
                false,
                0.0,
            ),
            AspectModel(
                GifApplication.context.getString(R.string.str_verctal_sacle),
                R.mipmap.aspect_169,
                R.mipmap.aspect_169_selected,
                false,
                16.0 / 9.0,
            ),
            AspectModel(
                GifApplication.context.getString(R.string.str_shu_scale),
                R.mipmap.aspect_916,
                R.mipmap.aspect_916_selected,
                false,
                9.0 / 16.0,
            ),
            AspectModel(
                GifApplication.context.getString(R.string.str_head_scale),
                R.mipmap.aspect_11,
                R.mipmap.aspect_11_selected,
                false,
                1.0 / 1.0,
            ),
            AspectModel(
                GifApplication.context.getString(R.string.str_ppt_scale),
                R.mipmap.aspect_43,
                R.mipmap.aspect_43_selected,
                false,
                4.0 / 3.0,
            )
        )
    }
}
