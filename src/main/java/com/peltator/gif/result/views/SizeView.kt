/*
 * Shows or hides the size-limit area from two inputs that arrive separately: the save type and the
 * save way. Each update stores its input and recomputes both, so the layout is visible only while
 * the way is SIZE and the type is GIFTYPE.
 */
package com.peltator.gif.result.views

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.flyco.tablayout.SegmentTabLayout
import com.peltator.gif.result.status.SaveTypeStatus
import com.peltator.gif.result.status.SaveWaysStatus

/**
 * The size limits (custom, 1M .. 20M): shown only when a GIF is saved by size.
 */
class SizeView(val sizeSegment: SegmentTabLayout,
               private val sizeLayout: ConstraintLayout) : ViewByStyleUpdate, ViewByWaysUpdate {

    /**
     * These defaults stand in until both updates have arrived; the layout's visibility is not
     * touched before the first update.
     */
    private var saveTypeStatus: SaveTypeStatus = SaveTypeStatus.GIFTYPE
    private var saveWaysStatus: SaveWaysStatus = SaveWaysStatus.DEFINITION

    override fun updateUIByStyle(saveTypeStatus: SaveTypeStatus) {
        this.saveTypeStatus = saveTypeStatus
        update()
    }

    override fun updateUIByWays(saveWaysStatus: SaveWaysStatus) {
        this.saveWaysStatus = saveWaysStatus
        update()
    }

    private fun update() {
        sizeLayout.visibility = if (saveWaysStatus == SaveWaysStatus.SIZE &&
            saveTypeStatus == SaveTypeStatus.GIFTYPE) View.VISIBLE else View.GONE
    }
}
