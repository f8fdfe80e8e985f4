/*
 * Shows a seek bar for a GIF sticker's playback speed and reports each change the user makes to
 * SwitchGifSpeedListener. Progress maps linearly to speed in steps of 0.01 starting at MIN_SPEED.
 * updateSpeed moves the bar without calling the listener, because the change callback ignores
 * changes that do not come from the user.
 */
package com.peltator.gif.ui.dialog

import android.widget.SeekBar
import android.widget.TextView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R
import com.peltator.gif.interfaces.SwitchGifSpeedListener
import java.text.DecimalFormat

/**
 * 动态贴纸的播放速度：0.25x ~ 4x，拖动即通知当前选中的 GifSticker。
 */
class GifStickerSpeedDialog : BaseDialog() {

    private var mListener: SwitchGifSpeedListener? = null
    private var mSpeed = 1.0f
    private var mSeekBar: SeekBar? = null
    private var mTvSpeed: TextView? = null
    private val decimalFormat = DecimalFormat("##0.00")

    companion object {
        private const val MIN_SPEED = 0.25f
        private const val MAX_SPEED = 4.0f

        fun newInstance(speed: Float): GifStickerSpeedDialog {
            val dialog = GifStickerSpeedDialog()
            // Stored before the view exists; convertView applies it to the bar and the label.
            dialog.mSpeed = speed
            return dialog
        }

        // Speeds outside the range are clamped first: 1.0 gives 75, 4.0 gives 375, and 0.1 gives
        // 0.
        private fun speedToProgress(speed: Float): Int =
            ((speed.coerceIn(MIN_SPEED, MAX_SPEED) - MIN_SPEED) * 100).toInt()

        // For example, progress 75 gives 0.25 + 0.75 = 1.0.
        private fun progressToSpeed(progress: Int): Float = MIN_SPEED + progress / 100f
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_gif_sticker_speed

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        mTvSpeed = holder.getView(R.id.tv_speed)
        mSeekBar = holder.getView(R.id.seek_bar)
        // The maximum of 375 makes the end of the bar exactly 4x.
        mSeekBar?.max = speedToProgress(MAX_SPEED)
        mSeekBar?.progress = speedToProgress(mSpeed)
        updateSpeedText(mSpeed)
        mSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set by code, in convertView or updateSpeed, is not reported back to the
                // listener.
                if (!fromUser) return
                mSpeed = progressToSpeed(progress)
                updateSpeedText(mSpeed)
                mListener?.onSwitchGifSpeed(mSpeed)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The final speed is reported again when the drag ends.
                mSpeed = progressToSpeed(seekBar.progress)
                mListener?.onSwitchGifSpeed(mSpeed)
            }
        })
        holder.setOnClickListener(R.id.iv_close) { dismissAllowingStateLoss() }
    }

    private fun updateSpeedText(speed: Float) {
        mTvSpeed?.text = decimalFormat.format(speed) + "x"
    }

    /** 切换到另一个贴纸时，显示它的速度 */
    fun updateSpeed(speed: Float) {
        mSpeed = speed
        // Before convertView runs, mSeekBar is null, so only mSpeed is stored and convertView
        // shows it later.
        mSeekBar?.progress = speedToProgress(speed)
        updateSpeedText(speed)
    }

    fun setSwitchGifSpeedListener(listener: SwitchGifSpeedListener?): BaseDialog {
        mListener = listener
        return this
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }
}
