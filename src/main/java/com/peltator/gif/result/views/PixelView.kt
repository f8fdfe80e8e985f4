/*
 * Shows the pixel seek bar's layout only when the save type is GIF and the save way is PIXEL; it
 * stores the last save type so that save-way updates can check both.
 */
package com.peltator.gif.result.views

import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.peltator.gif.result.status.SaveTypeStatus
import com.peltator.gif.result.status.SaveWaysStatus

class PixelView(val pixelSeekBar: SeekBar,
                private val pixelLayout: ConstraintLayout):ViewByStyleUpdate, ViewByWaysUpdate {

    private var saveTypeStatus: SaveTypeStatus = SaveTypeStatus.GIFTYPE

    /**
     * Shows the layout for any GIF save; SaveTypeView.setStatus follows with a save-way update,
     * which narrows it to PIXEL.
     */
    override fun updateUIByStyle(saveTypeStatus: SaveTypeStatus) {
        this.saveTypeStatus = saveTypeStatus
        if (saveTypeStatus == SaveTypeStatus.GIFTYPE){
            pixelLayout.visibility = View.VISIBLE
        }else{
            pixelLayout.visibility = View.GONE
        }
    }

    override fun updateUIByWays(saveWaysStatus: SaveWaysStatus) {
        if (saveWaysStatus == SaveWaysStatus.PIXEL &&
            saveTypeStatus == SaveTypeStatus.GIFTYPE){
            pixelLayout.visibility = View.VISIBLE
        }else{
            pixelLayout.visibility = View.GONE
        }
    }
}
