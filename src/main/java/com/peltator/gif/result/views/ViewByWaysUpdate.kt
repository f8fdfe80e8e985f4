package com.peltator.gif.result.views

import com.peltator.gif.result.status.SaveWaysStatus

/**
 * A part of the save panel that shows or hides itself by the chosen way of saving a GIF
 * (by definition, size or pixel).
 */
interface ViewByWaysUpdate {
    fun updateUIByWays(saveWaysStatus: SaveWaysStatus)
}
