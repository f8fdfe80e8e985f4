package com.peltator.gif.result.views

import com.peltator.gif.result.status.SaveTypeStatus

/**
 * A part of the save panel that shows or hides itself by the chosen save type (GIF or frames).
 */
interface ViewByStyleUpdate {
    fun updateUIByStyle(saveTypeStatus: SaveTypeStatus)
}
