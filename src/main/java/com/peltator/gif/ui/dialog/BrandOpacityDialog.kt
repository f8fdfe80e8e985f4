/*
 * Shows a brand-opacity slider that runs from 0 to 1 in steps of 0.01 and reports each change to
 * the listener as it happens. The current and opening values live in the companion object, so
 * every instance shares them. newInstance must be called before each showing so that both values
 * are reset. Closing and OK each report at most one value and then dismiss. Without a listener,
 * changes are only stored in mBrandOpacity.
 */
package com.peltator.gif.ui.dialog

import android.view.View
import android.widget.SeekBar
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R
import com.peltator.gif.interfaces.SwitchBrandOpacityListener
import kotlin.math.max
import kotlin.math.min

class BrandOpacityDialog : BaseDialog() {
    companion object {
        /**
         * This is the live value that the slider edits. mLastBrandOpacity keeps the value from
         * newInstance so that closing can revert to it.
         */
        var mBrandOpacity = 1.0f
        var mLastBrandOpacity = 1.0f

        fun newInstance(brandOpacity: Float): BrandOpacityDialog {
            mBrandOpacity = brandOpacity
            mLastBrandOpacity = brandOpacity
            return BrandOpacityDialog()
        }
    }

    private var mListener: SwitchBrandOpacityListener? = null

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_brand_opacity
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        val sb_progress = holder.getView<SeekBar>(R.id.sb_progress)
        sb_progress.max = 100
        // toInt truncates toward zero, so an opacity of 0.999 puts the slider at 99. This is set
        // before the listener is attached, so it does not trigger a callback.
        sb_progress.progress = (mBrandOpacity * 100).toInt()

        sb_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar, progress: Int, fromUser: Boolean
            ) {
                val t_progress = seekBar.progress

                // The comparison skips the notification when the mapped value already equals the
                // stored one. For example, progress 50 gives 0.5, and nothing is sent if
                // mBrandOpacity is already 0.5.
                if (mBrandOpacity != t_progress / 100f) {
                    mBrandOpacity = t_progress / 100f

                    if (mListener != null) {
                        mListener!!.onSwitchBrandOpacity(mBrandOpacity)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Closing restores the opacity the dialog was opened with
        holder.setOnClickListener(R.id.ic_close,
            View.OnClickListener {
                if (mListener != null) {
                    mListener!!.onSwitchBrandOpacity(mLastBrandOpacity)
                }
                dismissAllowingStateLoss()
            })

        holder.setOnClickListener(R.id.ic_ok,
            View.OnClickListener {
                // Moving the slider has already reported every step, so this only sends the final
                // value again when it differs from the opening value.
                if (mBrandOpacity != mLastBrandOpacity) {
                    if (mListener != null) {
                        mListener!!.onSwitchBrandOpacity(mBrandOpacity)
                    }
                }
                dismissAllowingStateLoss()
            })

        holder.setOnClickListener(R.id.ic_decrease,
            View.OnClickListener {
                // Setting progress fires onProgressChanged, so each step button also notifies the
                // listener. The max call stops at 0, so progress 3 becomes 0 rather than -2.
                sb_progress.progress = max(0, sb_progress.progress - 5)
            })

        holder.setOnClickListener(R.id.ic_increase,
            View.OnClickListener {
                sb_progress.progress = min(100, sb_progress.progress + 5)
            })
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    fun setSwitchBrandOpacityListener(listener: SwitchBrandOpacityListener?): BaseDialog {
        mListener = listener
        return this
    }
}
