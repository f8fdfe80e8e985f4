/*
 * Adapter list entry whose itemType picks the view type; gifPath may be null.
 */
package com.peltator.gif.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class GifItem(
    var isGif: Boolean,
    var gifPath: String?,
    var title: String = "",
    override val itemType: Int
) : MultiItemEntity
