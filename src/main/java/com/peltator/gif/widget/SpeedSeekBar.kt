/*
 * Maps progress to a frame period in milliseconds, period = progress + MIN_PERIOD, with the top
 * end set by setSpeed to 3000 for images or 1000 for video. Every progress change, from the user
 * or from code, sends onUpdateSpeed with the period in seconds as two-decimal text and the thumb's
 * fraction of the bar. Lifting the finger sends onSwitchSpeed with the period in milliseconds.
 */
package com.peltator.gif.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.peltator.gif.interfaces.SwitchSpeedListener
import java.text.DecimalFormat

/**
 * 播放速度条：每帧时长（毫秒），最短 [MIN_PERIOD]，图片最长 3 秒、视频最长 1 秒。
 * 拖动时 onUpdateSpeed(“秒/帧”文字, 滑块位置比例, fromUser)，松手时 onSwitchSpeed(毫秒)。
 */
class SpeedSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    companion object {
        const val MIN_PERIOD = 20
    }

    private var mListener: SwitchSpeedListener? = null
    /**
     * Example: progress 130 gives 150 ms, shown as "0.15".
     */
    private val decimalFormat = DecimalFormat("##0.00")

    init {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                notifyUpdate(fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mListener?.onSwitchSpeed(seekBar.progress + MIN_PERIOD)
            }
        })
    }

    private fun notifyUpdate(fromUser: Boolean) {
        val text = decimalFormat.format((progress + MIN_PERIOD) / 1000f)
        // The fraction falls back to 0 when max is 0.
        mListener?.onUpdateSpeed(text, if (max > 0) progress.toFloat() / max else 0f, fromUser)
    }

    /** [period] 每帧毫秒 */
    fun setSpeed(period: Int, isVideo: Boolean) {
        // Max in progress units: 980 for video, 2980 for images.
        max = (if (isVideo) 1000 else 3000) - MIN_PERIOD
        // Example: a 520 ms image period gives progress 500; 10 ms clamps to progress 0, that is
        // 20 ms.
        progress = (period - MIN_PERIOD).coerceIn(0, max)
        // One more non-user update from the message queue, covering the case where progress stays
        // the same (so onProgressChanged does not fire) but max, and with it the fraction,
        // changed.
        post { notifyUpdate(false) }
    }

    fun setAdjustSpeedListener(listener: SwitchSpeedListener?) {
        mListener = listener
    }
}
