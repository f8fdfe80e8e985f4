/*
 * Declares the one callback that album item clicks go through, with the item and its new selection
 * state.
 */
package com.peltator.gif.controller

import com.peltator.gif.bean.AlbumItem

interface AlbumController {
    fun handleClicked(albumItem: AlbumItem, selected: Boolean)
}
