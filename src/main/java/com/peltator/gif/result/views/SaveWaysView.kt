/*
 * Holds the selected save way and forwards it to registered way observers, while its own layout is
 * shown only for GIF saves. setWaysStatus stores and broadcasts a new way, and the parameterless
 * updateUIByStyle re-broadcasts the stored one after a save-type change.
 */
package com.peltator.gif.result.views

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.flyco.tablayout.SegmentTabLayout
import com.peltator.gif.result.status.SaveTypeStatus
import com.peltator.gif.result.status.SaveWaysStatus

class SaveWaysView(var saveWaysSegment: SegmentTabLayout, var saveWaysLayout: ConstraintLayout,
                   var saveWayStatus: SaveWaysStatus): ViewByStyleUpdate{

    private val observers = ArrayList<ViewByWaysUpdate>()

    fun addObserver(observer: ViewByWaysUpdate) {
        this.observers.add(observer)
    }

    override fun updateUIByStyle(saveTypeStatus: SaveTypeStatus) {
        if (saveTypeStatus == SaveTypeStatus.GIFTYPE){
            saveWaysLayout.visibility = View.VISIBLE
        }else{
            saveWaysLayout.visibility = View.GONE
        }
    }

    /**
     * Called by SaveTypeView.setStatus after its style observers have run, so way observers
     * already hold the new save type when they recompute.
     */
    fun updateUIByStyle() {
        updateUIByWay(saveWayStatus)
    }

    fun setWaysStatus(saveWayStatus: SaveWaysStatus){
        this.saveWayStatus = saveWayStatus
        updateUIByWay(saveWayStatus)
    }

    private fun updateUIByWay(saveWayStatus: SaveWaysStatus) {
        for (observer in this.observers) {
            observer.updateUIByWays(saveWayStatus)
        }
    }
}
