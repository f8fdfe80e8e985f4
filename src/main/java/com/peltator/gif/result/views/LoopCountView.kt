/*
 * Tracks the chosen loop count from a segmented tab control and shows its layout only while a GIF,
 * not frames, is being saved. It reacts to save-type updates alone, so the save way never changes
 * its visibility.
 */
package com.peltator.gif.result.views

import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.peltator.gif.bean.GifLoop
import com.peltator.gif.result.status.SaveTypeStatus

class LoopCountView(val loopCountSegment: SegmentTabLayout,
                    val loopCountLayout: ConstraintLayout,
                    var loopCountStatus: GifLoop):ViewByStyleUpdate
{


    // Must be called for tab changes to reach loopCountStatus; until then it keeps its constructor
    // value.
    fun initListener() {
        loopCountSegment.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                Log.e("result", position.toString())
                // Tabs 0 to 3 map to infinite, 1, 3 and 5 loops; other positions keep the current
                // loopCountStatus.
                when (position) {
                    0 -> {
                        loopCountStatus = GifLoop.INFINITY
                    }
                    1 -> {
                        loopCountStatus = GifLoop.LOOP_1_TIME
                    }
                    2 -> {
                        loopCountStatus = GifLoop.LOOP_3_TIME
                    }
                    3 -> {
                        loopCountStatus = GifLoop.LOOP_5_TIME
                    }
                }
            }
            override fun onTabReselect(position: Int) {}
        })
    }

    override fun updateUIByStyle(saveTypeStatus: SaveTypeStatus) {
        if (saveTypeStatus == SaveTypeStatus.GIFTYPE){
            loopCountLayout.visibility = View.VISIBLE
        }else{
            loopCountLayout.visibility = View.GONE
        }
    }
}
