/*
 * Each change to the seek bar sets the shadow offset of the dialog's et_sticker text view from the
 * bar's progress divided by 100, scaled by the maximum of seekbarOffset.
 */
package com.peltator.gif.ui.dialog

import android.widget.SeekBar
import com.peltator.gif.R
import com.peltator.gif.widget.StrokeTextView

class TextStickerDialogColorAdapterBuildShadowViewClosure5 internal constructor(
    private val dialog: TextStickerDialog,
    private val seekbarOffset: SeekBar
) :
    SeekBar.OnSeekBarChangeListener {
    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // With a progress of 50 and a seekbarOffset maximum of 20, this is 0.5 and the offset
        // becomes 10.0.
        val alpha = seekBar.progress / 100f
        // The !! throws if the dialog has no view.
        dialog.view!!.findViewById<StrokeTextView>(R.id.et_sticker)
            .setShadowOffset(alpha * seekbarOffset.max)
    }
}
