/*
 * Keeps the chosen GIF quality in step with a segmented tab control and shows or hides its layout.
 * It listens to both save-type and save-way updates and remembers the last save type, so that a
 * later save-way update can combine the two: the layout stays visible only for a GIF save made by
 * definition.
 */
package com.peltator.gif.result.views

import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.peltator.gif.bean.GifQuality
import com.peltator.gif.result.status.SaveTypeStatus
import com.peltator.gif.result.status.SaveWaysStatus

class DefinitionView(val definitionSegment: SegmentTabLayout,
                     val definitionLayout: ConstraintLayout,
                     var definitionStatus: GifQuality):ViewByStyleUpdate, ViewByWaysUpdate{

    /**
     * Defaults to GIFTYPE, so until the first style update the layout's visibility depends only on
     * the save way.
     */
    private var saveTypeStatus: SaveTypeStatus = SaveTypeStatus.GIFTYPE

    fun initListener() {
        definitionSegment.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab 0 maps to super, 1 to high and 2 to standard definition; any other position
                // leaves definitionStatus unchanged.
                when (position) {
                    0 -> {
                        definitionStatus = GifQuality.SUPER_DEFINITION
                    }
                    1 -> {
                        definitionStatus = GifQuality.HIGH_DEFINITION
                    }
                    2 -> {
                        definitionStatus = GifQuality.STANDARD_DEFINITION
                    }
                }
            }
            override fun onTabReselect(position: Int) {}
        })
    }

    override fun updateUIByStyle(saveTypeStatus: SaveTypeStatus) {
        this.saveTypeStatus = saveTypeStatus
        if (saveTypeStatus == SaveTypeStatus.GIFTYPE){
            definitionLayout.visibility = View.VISIBLE
        }else{
            definitionLayout.visibility = View.GONE
        }
    }

    override fun updateUIByWays(saveWaysStatus: SaveWaysStatus) {
        Log.e("update", "" + saveWaysStatus + saveTypeStatus)
        if (saveWaysStatus == SaveWaysStatus.DEFINITION &&
            saveTypeStatus == SaveTypeStatus.GIFTYPE){
            definitionLayout.visibility = View.VISIBLE
        }else{
            definitionLayout.visibility = View.GONE
        }
    }
}
