/*
 * Shows a circular progress bar, and setProgress turns a fraction into an arc value and percent
 * text. convertView caches the bar, so setProgress calls made before then are dropped by the
 * null-safe call.
 */
package com.peltator.gif.ui.dialog

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R
import com.peltator.gif.interfaces.SwitchCanvasListener
import com.peltator.gif.widget.CircleProgressBar

class ProgressDialog : BaseDialog() {

    private var mListener: SwitchCanvasListener? = null

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        circleProgressBar = holder.getView<CircleProgressBar>(R.id.circleProgressBar)
    }

    override fun onKeyBack() {
        dismiss()
    }

    fun setSwitchCanvasListener(cropListener: SwitchCanvasListener?): BaseDialog {
        this.mListener = cropListener
        return this
    }

    fun setProgress(progress: Float) {
        // The fraction scales to 0–360 and truncates. For example, 0.5 gives 180 and 50%, while
        // 0.333 gives 119 and, by integer division, 33%.
        val percentValue = (progress * 360).toInt()
        val percent = percentValue * 100 / 360
        circleProgressBar?.update(percentValue, "$percent%")
    }

    override fun setUpLayoutId(): Int {
        return R.layout.layout_progress
    }

    private var circleProgressBar: CircleProgressBar? = null

    companion object {

        fun newInstance(): ProgressDialog {
            return ProgressDialog()
        }

    }

}
