/*
 * Holds the selected save type and broadcasts changes: setStatus notifies every registered style
 * observer, then has the save-ways view re-send its current way so that views depending on both
 * recompute their visibility.
 */
package com.peltator.gif.result.views

import com.flyco.tablayout.SegmentTabLayout
import com.peltator.gif.result.status.SaveTypeStatus

class SaveTypeView(var saveTypeSegment: SegmentTabLayout,
                   var saveTypeStatus: SaveTypeStatus) {

    private val observers = ArrayList<ViewByStyleUpdate>()
    /**
     * setSaveWayView must run before setStatus, otherwise reading this lateinit field throws.
     */
    private lateinit var saveWaysView: SaveWaysView

    fun addObserver(viewByStyle: ViewByStyleUpdate) {
        this.observers.add(viewByStyle)
    }

    fun setStatus(saveTypeStatus: SaveTypeStatus){
        this.saveTypeStatus = saveTypeStatus
        updateUI(saveTypeStatus)
        saveWaysView.updateUIByStyle()
    }


    private fun updateUI(saveTypeStatus: SaveTypeStatus) {
        for (observer in this.observers) {
            observer.updateUIByStyle(saveTypeStatus)
        }
    }

    fun setSaveWayView(saveWaysView: SaveWaysView) {
        this.saveWaysView = saveWaysView
    }
}
