/*
 * Range-change listener for the size seek bar that turns the left thumb's position into a segment
 * index, stores that segment's tick text as an integer size limit on the activity, and labels the
 * indicator with it in MB; rightValue and isFromUser are ignored.
 */
package com.peltator.gif.ui.activity

import android.annotation.SuppressLint
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

/**
 * Width of one segment; nine of them span 0 to about 99.999999.
 */
private const val INTERVAL = 11.111111f

class GifResultActivityInitSizeSegmentClosure2x1(private val mSizeSegmentRangeSeekBar: RangeSeekBar, private val activity: GifResultActivity) : OnRangeChangedListener {

  override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
  }

  override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
  }

  // Maps the slider position to one of nine equal segments, each picking a tick mark size.
  @SuppressLint("SetTextI18n")
  override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
    val selectIndex: Int
    // Branches are tried in order, so a value on a shared boundary takes the lower index:
    // 11.111111 gives 0, 22.222222 gives 1. For example, 50 lies between 44.44 and 55.56, giving
    // 4.
    selectIndex = when {
      leftValue in 0.0f..INTERVAL -> {
        0
      }
      leftValue <= INTERVAL * 2 && INTERVAL * 1 <= leftValue -> {
        1
      }
      leftValue <= INTERVAL * 3 && INTERVAL * 2 <= leftValue -> {
        2
      }
      leftValue <= INTERVAL * 4 && INTERVAL * 3 <= leftValue -> {
        3
      }
      leftValue <= INTERVAL * 5 && INTERVAL * 4 <= leftValue -> {
        4
      }
      leftValue <= INTERVAL * 6 && INTERVAL * 5 <= leftValue -> {
        5
      }
      leftValue <= INTERVAL * 7 && INTERVAL * 6 <= leftValue -> {
        6
      }
      leftValue <= INTERVAL * 8 && INTERVAL * 7 <= leftValue -> {
        7
      }
      leftValue <= INTERVAL * 9 && INTERVAL * 8 <= leftValue -> {
        8
      }
      else -> {
        0
      }
    }
    // tickMarkTextArray needs at least nine entries, and each must parse as an integer or toInt
    // throws.
    val value = mSizeSegmentRangeSeekBar.tickMarkTextArray[selectIndex]
    activity.mLimitSize = value.toString().toInt()
    mSizeSegmentRangeSeekBar.setIndicatorText("${value}MB")
  }

}
