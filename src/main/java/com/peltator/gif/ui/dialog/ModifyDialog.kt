/*
 * Shows a horizontal list of ModifyType filters and a 0–100 seek bar, and sends every change to
 * the SwitchModifyListener as a live preview. Companion fields hold the current type, the last
 * confirmed type and a snapshot of that type's progress, and newInstance resets all three from its
 * argument. Seek bar moves write progress straight into the current ModifyType object. Cancel,
 * from the button or from onCancel while showing, writes the snapshot back and resends the last
 * type, which undoes the preview. Confirm makes the current type the new last type.
 */
package com.peltator.gif.ui.dialog

import android.util.Log
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.bean.ModifyType
import com.peltator.gif.interfaces.SwitchModifyListener
import com.peltator.gif.ui.adapter.ModifyAdapter
import com.peltator.gif.utils.GPUImageFilterTools
import com.peltator.gif.widget.EdgeSpacingItemDecoration
import kotlin.math.max
import kotlin.math.min

class ModifyDialog : BaseDialog() {

    companion object {
        private var currentModifyType: ModifyType? = null
        private var lastModifyType: ModifyType? = null
        private var lastProgress = 0

        fun newInstance(modifyType: ModifyType?): ModifyDialog {
            this.lastModifyType = modifyType
            // A snapshot is needed because progress is changed in place on the same object, e.g.
            // opened at 30 and dragged to 70, cancel restores 30.
            this.lastProgress = modifyType?.progress ?: 0
            this.currentModifyType = modifyType
            return ModifyDialog()
        }
    }

    private var mListener: SwitchModifyListener? = null
    /**
     * Null until a list item is tapped, so seek bar moves before that only update progress and
     * notify the listener.
     */
    private var filterAdjuster: GPUImageFilterTools.FilterAdjuster? = null

    fun setSwitchModifyListener(listener: SwitchModifyListener): BaseDialog {
        mListener = listener
        return this
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        val seekBarModify = holder.getView<SeekBar>(R.id.seekbar_modify)

        currentModifyType?.let {
            // Set before the change listener is attached, so it sends no callback.
            seekBarModify.progress = it.progress
        }

        val mRvModify = holder.getView<RecyclerView>(R.id.rv_modify)
        mRvModify.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        val modifyList = ModifyType.modifyList()
        mRvModify.addItemDecoration(EdgeSpacingItemDecoration(UiUtils.dp2px(context, 40), modifyList.size))

        val modifyAdapter = ModifyAdapter(ModifyType.modifyList())
        modifyAdapter.selectPosition = ModifyType.modifyIndex(currentModifyType)

        modifyAdapter.setOnItemClickListener { _, _, position ->
            modifyAdapter.selectPosition = position
            // Position 0 stands for no filter, so the current type becomes null.
            currentModifyType = if (position == 0) null else modifyAdapter.getItem(position)

            // A new adjuster is built on each tap, for the filter of the tapped type, or for null
            // at position 0.
            filterAdjuster = GPUImageFilterTools.FilterAdjuster(currentModifyType?.filter)
            currentModifyType?.let {
                // If the value differs, this fires onProgressChanged, which applies the stored
                // progress to the new adjuster.
                seekBarModify.progress = it.progress
            }

            mListener?.onSwitchModify(currentModifyType)
        }
        mRvModify.adapter = modifyAdapter

        seekBarModify.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Log.e("-----", "progress $progress")
                filterAdjuster?.adjust(progress)
                currentModifyType?.let {
                    // The change is made on the shared ModifyType object, so it can also change
                    // lastModifyType when both are the same object.
                    it.progress = progress
                }
                mListener?.onSwitchModify(currentModifyType)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) { }
            override fun onStopTrackingTouch(seekBar: SeekBar) { }
        })

        holder.setOnClickListener(R.id.ic_decrease) {
            val progress = seekBarModify.progress
            seekBarModify.progress = max(0, progress - 5)
        }
        holder.setOnClickListener(R.id.ic_increase) {
            val progress = seekBarModify.progress
            seekBarModify.progress = min(100, progress + 5)
        }
        holder.setOnClickListener(R.id.cv_cancel) {
            dismissAllowingStateLoss()
            // Restores the snapshot and resends the last confirmed type, so the preview is undone.
            lastModifyType?.progress = lastProgress
            mListener?.onSwitchModify(lastModifyType)
        }
        holder.setOnClickListener(R.id.cv_confirm) {
            dismissAllowingStateLoss()
            lastModifyType = currentModifyType
            // The new snapshot comes from the confirmed type, or is 0 when no filter was chosen.
            lastProgress = currentModifyType?.progress ?: 0
            mListener?.onSwitchModify(lastModifyType)
        }
    }

    override fun onKeyBack() {
    }

    override fun onCancel() {
        // Restores only while the dialog is still showing.
        if (isShowing) {
            lastModifyType?.progress = lastProgress
            mListener?.onSwitchModify(lastModifyType)
        }
        super.onCancel()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_modify
    }
}
