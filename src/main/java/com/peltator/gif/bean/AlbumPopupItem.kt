/*
 * An album name, its media items and whether it is selected.
 */
package com.peltator.gif.bean

data class AlbumPopupItem(
    var albumName: String,
    var albumItems: MutableList<AlbumItem>,
    var isSelected: Boolean = false
)
