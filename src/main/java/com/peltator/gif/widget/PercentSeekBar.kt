/*
 * A SeekBar whose progress is a pixel size from 0 to MAX_SIZE, passed on to a
 * SwitchPercentListener. It calls onUpdatePercent as a touch starts and while the user drags, and
 * onSwitchPercent with the final value when the touch ends. setSpeed moves the thumb without
 * sending an update, because only user changes are forwarded.
 */
package com.peltator.gif.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.peltator.gif.interfaces.SwitchPercentListener

/**
 * 缩放尺寸条：进度即输出图的长边像素（0 ~ [MAX_SIZE]），拖动时 onUpdatePercent，松手时 onSwitchPercent。
 */
class PercentSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    companion object {
        const val MAX_SIZE = 1500
    }

    private var mListener: SwitchPercentListener? = null

    init {
        max = MAX_SIZE
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic changes, such as those from setSpeed, are not passed on.
                if (fromUser) mListener?.onUpdatePercent(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mListener?.onUpdatePercent(seekBar.progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mListener?.onSwitchPercent(seekBar.progress)
            }
        })
    }

    /** 当前长边像素 */
    fun setSpeed(size: Int) {
        // Clamped to the bar's range: 2000 becomes 1500, and -5 becomes 0.
        progress = size.coerceIn(0, max)
    }

    fun setAdjustSpeedListener(listener: SwitchPercentListener?) {
        mListener = listener
    }
}
