/*
 * One album media entry; itemType tells the multi-type list adapter which layout to use.
 */
package com.peltator.gif.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class AlbumItem(
    var isGif: Boolean,
    var mediaPath: String?,
    var title: String = "",
    var isSelect: Boolean = false,
    var num: Int = 0,
    var duration: Long = 0,
    override val itemType: Int
) : MultiItemEntity
