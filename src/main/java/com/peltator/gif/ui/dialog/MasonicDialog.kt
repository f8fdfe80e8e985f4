/*
 * Lets the user pick a MasonicType from a four-column grid and set a blur ratio with a 0–100 seek
 * bar for one entry of a shared LinkedHashMap of MasonicInterface filters. newInstance keeps the
 * key and the map in companion fields, so every MasonicDialog reads and writes the same key and
 * map until newInstance or updateMasonicKey is called again. Picking a type reports the key and
 * type to the UpdateMasonicListener. Cancelling clears the effect for non-VIP users, while
 * confirming closes the dialog only for VIP users and otherwise opens the purchase screen; the
 * result of that screen decides whether the VIP banner is shown.
 */
package com.peltator.gif.ui.dialog

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.MasonicType
import com.peltator.gif.filter.MasonicInterface
import com.peltator.gif.interfaces.UpdateMasonicListener
import com.peltator.gif.ui.adapter.MasonicAdapter
import com.peltator.gif.utils.GiveMemberActivityHelper
import com.xiaopo.flying.sticker.MasonicSticker
import com.xiaopo.flying.sticker.Sticker
import java.util.LinkedHashMap
import kotlin.math.max
import kotlin.math.min

class MasonicDialog : BaseDialog() {

    companion object {
        private var masonicKey = 0L
        private lateinit var masonicArray: LinkedHashMap<Long, MasonicInterface>

        /**
         * An existing MasonicSticker reuses its filterKey, so edits reach its map entry; any other
         * sticker, or null, gets a new key from the current time.
         */
        fun newInstance(currentSticker: Sticker?, masonicArray: LinkedHashMap<Long, MasonicInterface>): MasonicDialog {
            if (currentSticker is MasonicSticker) {
                this.masonicKey = currentSticker.filterKey
            } else {
                this.masonicKey = System.currentTimeMillis()
            }

            this.masonicArray = masonicArray
            return MasonicDialog()
        }
    }

    private var mListener: UpdateMasonicListener? = null
    /**
     * Null in each new instance until a grid item is tapped.
     */
    private var currentMasonicType: MasonicType? = null

    fun setUpdateMasonicListener(listener: UpdateMasonicListener): BaseDialog {
        mListener = listener
        return this
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        val seekBarMasonic = holder.getView<SeekBar>(R.id.seekbar_masonic)
        val mRvMasonic = holder.getView<RecyclerView>(R.id.rv_masonic)
        mRvMasonic.layoutManager = GridLayoutManager(context, 4)

        val masonicAdapter = MasonicAdapter(MasonicType.masonicList().toMutableList())
        masonicAdapter.selectPosition = MasonicType.masonicIndex(currentMasonicType)
        masonicAdapter.setOnItemClickListener { _, _, position ->
            masonicAdapter.selectPosition = position
            currentMasonicType = masonicAdapter.getItem(position)
            currentMasonicType?.let {
                // The listener gets the shared companion key, so a later updateMasonicKey changes
                // which key later picks report.
                mListener?.onUpdateMasonic(masonicKey, it)
            }
        }
        mRvMasonic.adapter = masonicAdapter

        seekBarMasonic.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The seek bar range 0–100 becomes a ratio, e.g. progress 35 gives 0.35.
                val progress = progress / 100.0f
                // If the map has no entry for the key, the change is dropped and nothing is
                // stored.
                masonicArray[masonicKey]?.setBlurRatio(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        holder.setOnClickListener(R.id.ic_decrease) {
            val progress = seekBarMasonic.progress
            // Steps by 5 and clamps to 0–100, e.g. 3 becomes 0 and 98 becomes 100; setting
            // progress fires onProgressChanged, which applies the new blur ratio.
            seekBarMasonic.progress = max(0, progress - 5)
        }
        holder.setOnClickListener(R.id.ic_increase) {
            val progress = seekBarMasonic.progress
            seekBarMasonic.progress = min(100, progress + 5)
        }

        holder.setOnClickListener(R.id.cv_cancel) {
            // Only non-VIP users have the effect cleared on cancel; VIP users keep what they
            // applied.
            if (!GifApplication.commonService.isVip) {
                mListener?.onClearMasonic()
            }
            dismissAllowingStateLoss()
        }
        holder.setOnClickListener(R.id.cv_confirm) {
            if (GifApplication.commonService.isVip) {
                dismissAllowingStateLoss()
            } else {
                // Non-VIP users cannot confirm; the purchase screen is opened with the request
                // code that onActivityResult checks.
                GifApplication.commonService.launchPurchase(this, true, 257)
            }
        }

        // The banner is hidden for VIP users and opens the same purchase flow as confirm.
        holder.setVisible(R.id.layout_vip, !GifApplication.commonService.isVip)
        holder.setOnClickListener(R.id.layout_vip) {
            GifApplication.commonService.launchPurchase(this, true, 257)
        }
    }

    fun updateMasonicKey(masonicKey: Long) {
        // Writes the companion field, so it affects every instance and all later callbacks in this
        // dialog.
        MasonicDialog.masonicKey = masonicKey
    }

    override fun onResume() {
        super.onResume()
        GiveMemberActivityHelper.backToApp()
    }

    /**
     * The back key does nothing here.
     */
    override fun onKeyBack() {
    }

    // 257 is the request code used when launching the purchase screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 257) {
            // VIP status is read again after the purchase screen returns, and the banner is shown
            // or hidden to match it.
            val vip = GifApplication.commonService.isVip
            if (!vip) {
                view?.findViewById<RelativeLayout>(R.id.layout_vip)?.visibility = View.VISIBLE
                GiveMemberActivityHelper.checkAndShowGoodMark(
                    requireContext(),
                    childFragmentManager,
                    "马赛克"
                )
            } else {
                view?.findViewById<RelativeLayout>(R.id.layout_vip)?.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCancel() {
        super.onCancel()

        // Same rule as the cancel button: the effect is cleared only for non-VIP users.
        if (!GifApplication.commonService.isVip) {
            mListener?.onClearMasonic()
        }
        dismissAllowingStateLoss()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_masonic
    }
}
