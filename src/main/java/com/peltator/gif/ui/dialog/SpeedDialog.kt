/*
 * Edits a frame delay with a seek bar and step buttons, and reports each change to
 * SwitchSpeedListener as it happens. Progress p maps to (p + 20) / 1000 seconds per frame, so the
 * range runs from 0.02 to 1.02 seconds for video (maximum 1000) and to 3.02 for other input
 * (maximum 3000). The starting and working values live in the companion object and are set by
 * newInstance. Close and back dismiss the dialog and report the starting value, while OK reports
 * the working value.
 */
package com.peltator.gif.ui.dialog

import android.view.View
import android.widget.SeekBar
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.peltator.gif.R
import com.peltator.gif.interfaces.SwitchSpeedListener
import java.text.DecimalFormat

class SpeedDialog : BaseDialog(), View.OnClickListener {
    private lateinit var mSeekbar: SeekBar
    var mListener: SwitchSpeedListener? = null
    val decimalFormat = DecimalFormat("##0.00")

    companion object {
        // lastProgress is the value reported on close or back. currentProgress follows the step
        // buttons and the end of each drag, not every intermediate drag position.
        var lastProgress: Int = 0
        var currentProgress = 0
        var isVideo: Boolean = false

        fun newInstance(progress: Int, isVideo: Boolean): SpeedDialog {
            lastProgress = progress
            currentProgress = progress
            this.isVideo = isVideo
            return SpeedDialog()
        }
    }

    override fun onKeyBack() {
        dismiss()
        mListener?.onSwitchSpeed(lastProgress)
    }

    override fun setUpLayoutId(): Int {
        return R.layout.layout_speed
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        var speed = decimalFormat.format((lastProgress + 20) / 1000f)
        holder.setText(R.id.tv_speed, speed + "秒/帧")
        var maxPeriod = if (isVideo) decimalFormat.format(1.02f) else decimalFormat.format(3.02f)
        holder.setText(R.id.tv_max_period, maxPeriod + "秒")
        mSeekbar = holder.getView(R.id.seek_bar)
        mSeekbar.max = if (isVideo) 1000 else 3000
        mSeekbar.progress = lastProgress
        mSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                speed = decimalFormat.format((progress + 20) / 1000f)
                holder.setText(R.id.tv_speed, speed + "秒/帧")
            }

            override fun onStartTrackingTouch(seekbar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekbar: SeekBar) {
                // Only the released position is kept, so OK and the step buttons continue from
                // where the drag ended.
                currentProgress = seekbar.progress
                mListener?.onSwitchSpeed(seekbar.progress)
                UmengEvent.onEvent("edit_speed")
            }
        })
        holder.setText(R.id.tv_edit_type, "播放速度")
        holder.setOnClickListener(R.id.ic_close, this)
        holder.setOnClickListener(R.id.ic_ok, this)
        holder.setOnClickListener(R.id.ic_decrease, this)
        holder.setOnClickListener(R.id.ic_increase, this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ic_close -> {
                dismiss()
                mListener?.onSwitchSpeed(lastProgress)
            }

            R.id.ic_decrease -> {
                // Steps down by 10 but stops at 0, so 25 becomes 15 and 7 becomes 0.
                currentProgress = if (currentProgress >= 10) currentProgress - 10 else 0
                mSeekbar.progress = currentProgress
                mListener?.onSwitchSpeed(currentProgress)
            }

            R.id.ic_increase -> {
                // Steps up by 10 and clamps to the seek bar maximum, so 2995 becomes 3000 when the
                // input is not video.
                currentProgress = minOf(if (isVideo) 1000 else 3000, currentProgress + 10)
                mSeekbar.progress = currentProgress
                mListener?.onSwitchSpeed(currentProgress)
            }

            R.id.ic_ok -> {
                dismiss()
                mListener?.onSwitchSpeed(currentProgress)
            }
        }
    }

    fun setAdjustSpeedListener(listener: SwitchSpeedListener): BaseDialog {
        this.mListener = listener
        return this
    }
}
