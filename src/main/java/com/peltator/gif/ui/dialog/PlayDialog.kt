/*
 * Lets the user adjust play speed on seekbar_speed and pick a play mode from a tab strip,
 * forwarding each change to the matching listener. The starting speed, video flag and mode live in
 * companion-object fields that newInstance writes, so every instance shares them. Those fields are
 * read when the view is created, so newInstance must run before that. Speed changes also move the
 * tv_speed_info label so it tracks the seekbar thumb.
 */
package com.peltator.gif.ui.dialog

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintSet

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.peltator.gif.R
import com.peltator.gif.bean.PlayMode
import com.peltator.gif.bean.TabItem
import com.peltator.gif.interfaces.SwitchPlayModeListener
import com.peltator.gif.interfaces.SwitchSpeedListener
import kotlinx.android.synthetic.main.dialog_play.*

class PlayDialog : BaseDialog() {

    private var mSwitchSpeedListener: SwitchSpeedListener? = null
    private var mSwitchPlayModeListener: SwitchPlayModeListener? = null

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSpeedSeekbar()
        setupPlayMode()
    }

    // Creates one tab per PlayMode in enum order, so a tab's position is its index in playModes
    // and maps straight back to the mode.
    private fun setupPlayMode() {
        val playModes = PlayMode.values()
        val tabList = ArrayList<CustomTabEntity>()
        playModes.forEach { tabList.add(TabItem(it.text())) }
        this.tab_play_mode.setTabData(tabList)
        // mPlayMode is a non-null PlayMode, so indexOf always finds it and never returns -1.
        this.tab_play_mode.currentTab = PlayMode.values().indexOf(mPlayMode)
        this.tab_play_mode.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Saves the choice in the shared companion field before notifying, so it stays
                // there until newInstance overwrites it.
                mPlayMode = playModes[position]
                mSwitchPlayModeListener?.onSwitchPlayMode(mPlayMode)
            }

            // Tapping the tab that is already selected does nothing.
            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun setupSpeedSeekbar() {
        // Wraps the caller's listener so the dialog can move the label on every update and also
        // pass the update on.
        seekbar_speed.setAdjustSpeedListener(object : SwitchSpeedListener {
            override fun onSwitchSpeed(speedProgressPercent: Int) {
                mSwitchSpeedListener?.onSwitchSpeed(speedProgressPercent)
            }

            override fun onUpdateSpeed(
                txt: String,
                thumbOffsetPercent: Float,
                updateInfo: Boolean
            ) {
                mSwitchSpeedListener?.onUpdateSpeed(txt, thumbOffsetPercent, updateInfo)
                // Move the speed label so it follows the seekbar thumb
                this@PlayDialog.cl_edit.apply {
                    val set = ConstraintSet()
                    this@PlayDialog.tv_speed_info.text = "${txt}s"
                    // The constraint change is posted, so it runs on a later UI pass after the
                    // label text has been set.
                    this@PlayDialog.tv_speed_info.post {
                        set.clone(this)
                        // The thumb can travel the seekbar width minus the thumb width. For
                        // example, a 500 px seekbar with a 40 px thumb gives 460 px, and a
                        // thumbOffsetPercent of 0.5 gives a 230 px margin.
                        val seekBarOffsetTxt =
                            this@PlayDialog.seekbar_speed.width - seekbar_speed.thumb.intrinsicWidth
                        val speedPercentOffset = seekBarOffsetTxt * thumbOffsetPercent

                        // Pins the label's start to the seekbar's start with that margin,
                        // truncated to whole pixels.
                        set.connect(R.id.tv_speed_info, ConstraintSet.START, R.id.seekbar_speed, ConstraintSet.START, speedPercentOffset.toInt())
                        set.applyTo(this)
                    }
                }
            }

        })
        // Seeds the seekbar from the companion values after the listener is attached, so any
        // callback setSpeed fires reaches it.
        seekbar_speed.setSpeed(mGifSpeed, mIsVideo)
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_play
    }

    // Despite its name, this sets the speed listener.
    fun setSwitchBrandListener(cropListener: SwitchSpeedListener?): PlayDialog {
        this.mSwitchSpeedListener = cropListener
        return this
    }

    fun setSwitchPlayModeListener(cropListener: SwitchPlayModeListener?): PlayDialog {
        this.mSwitchPlayModeListener = cropListener
        return this
    }

    companion object {

        private var mGifSpeed: Int = 1000

        private var mIsVideo: Boolean = false

        private var mPlayMode: PlayMode = PlayMode.FORWARD

        fun newInstance(gifSpeed: Int, isVideo: Boolean, playMode: PlayMode): PlayDialog {
            mIsVideo = isVideo
            mGifSpeed = gifSpeed
            mPlayMode = playMode
            return PlayDialog()
        }

    }

}
