/*
 * Shows a horizontal list of filters so the user can preview one, then confirm it or revert. The
 * companion holds the first frame, the committed index (last) and the previewed index (current). A
 * caller sets these through newInstance before showing the dialog. Each selection is sent to the
 * listener at once as a preview. Cancel, or dismissing while showing, sends the committed index
 * again. Only confirm replaces it. Positions above 2 need membership. For a non-member they show
 * the purchase panel, and request code 257 ties the purchase flow to onActivityResult.
 */
package com.peltator.gif.ui.dialog

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.common.component.utils.UiUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.interfaces.SwitchFilterListener
import com.peltator.gif.ui.adapter.FiltersAdapter
import com.peltator.gif.utils.GPUImageFilterTools
import com.peltator.gif.utils.GiveMemberActivityHelper
import com.peltator.gif.widget.EdgeSpacingItemDecoration
import kotlinx.android.synthetic.main.layout_filter.*

class FiltersDialog : BaseDialog() {

    private var filterAdapter: FiltersAdapter? = null
    private var mListener: SwitchFilterListener? = null
    override fun setUpLayoutId(): Int {
        return R.layout.layout_filter
    }

    // Left empty, so the back key does nothing extra here.
    override fun onKeyBack() {

    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        // Each time the dialog opens, the preview is reset to the committed filter.
        currentSelectedFilterIndex = lastSelectedFilterIndex
        holder.getView<RecyclerView>(R.id.rv_filters).apply {
            layoutManager = LinearLayoutManager(this@FiltersDialog.context, RecyclerView.HORIZONTAL, false)
            val filters = GPUImageFilterTools.getFilters()
            // The decoration is given a 40dp spacing and the filter count.
            addItemDecoration(EdgeSpacingItemDecoration(UiUtils.dp2px(this@FiltersDialog.context, 40), filters.size))
            val adapter = FiltersAdapter(firstFrame, lastSelectedFilterIndex, filters).apply {
                setHasStableIds(true)
            }
            adapter.setOnItemClickListener { _, _, position ->
                if (adapter.selectPosition != position) {
                    adapter.selectPosition = position
                    currentSelectedFilterIndex = position
                    mListener?.onSwitchFilter(currentSelectedFilterIndex)
                    // For example, position 3 for a non-member shows layout_vip, while positions 0
                    // to 2 hide it.
                    showBuyVipLayout(position, holder)
                }
            }
            adapter.addChildClickViewIds(R.id.ic_filter_lock)
            adapter.setOnItemChildClickListener { _, view, _ ->
                if (view.id == R.id.ic_filter_lock) {
                    GifApplication.commonService.launchPurchase(adapter, true, 257)
                }
            }
            this.adapter = adapter
            filterAdapter = adapter
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(lastSelectedFilterIndex, UiUtils.dp2px(adapter.context, 40));
        }

        holder.setOnClickListener(R.id.cv_cancel) {
            dismissAllowingStateLoss()
            // Sends the committed index so the preview is undone.
            mListener?.onSwitchFilter(lastSelectedFilterIndex)
        }
        holder.setOnClickListener(R.id.cv_confirm) {
            // filters after the first three need a membership
            if ((filterAdapter?.selectPosition ?: 0) > 2 && !GifApplication.commonService.isVip) {
                GifApplication.commonService.launchPurchase(this, true, 257)
            } else {
                dismissAllowingStateLoss()
                // This is the only place the committed index changes; cancel paths never touch it.
                lastSelectedFilterIndex = currentSelectedFilterIndex
                mListener?.onSwitchFilter(lastSelectedFilterIndex)
            }
        }

        // Sets the purchase panel to match the starting selection before any tap.
        showBuyVipLayout(filterAdapter?.selectPosition ?: 0, holder)
        holder.setOnClickListener(R.id.iv_purchase) {
            GifApplication.commonService.launchPurchase(this, true, 257)
        }
    }

    private fun showBuyVipLayout(position: Int, holder: ViewHolder) {
        if (position > 2 && !GifApplication.commonService.isVip) {
            holder.setVisible(R.id.layout_vip, true)
            UmengEvent.onEvent("click_unlockfilter")
        } else {
            holder.setVisible(R.id.layout_vip, false)
        }
    }


    override fun onCancel() {
        // Only reverts while the dialog is still showing.
        if (isShowing)
            mListener?.onSwitchFilter(lastSelectedFilterIndex)
        super.onCancel()
    }

    override fun onResume() {
        super.onResume()
        GiveMemberActivityHelper.backToApp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 257 is the purchase request code
        if (requestCode == 257) {
            // Rebinds every row after the purchase flow returns.
            filterAdapter?.notifyDataSetChanged()
            if (!GifApplication.commonService.isVip) {
                // Safe calls are used because the synthetic view lookup can be null.
                layout_vip?.visibility = View.VISIBLE
                GiveMemberActivityHelper.checkAndShowGoodMark(requireContext(), childFragmentManager, "滤镜")
            } else {
                layout_vip?.visibility = View.INVISIBLE
            }
        }
    }


    companion object {
        lateinit var firstFrame: String
        /**
         * The committed filter index; it stays in the companion after the dialog closes.
         */
        var lastSelectedFilterIndex = 0
        /**
         * The filter index being previewed; it is committed only by confirm.
         */
        var currentSelectedFilterIndex = 0

        fun newInstance(firstFrame: String, selectedFilterIndex: Int): FiltersDialog {
            this@Companion.firstFrame = firstFrame
            lastSelectedFilterIndex = selectedFilterIndex
            return FiltersDialog()
        }
    }

    // Returns the dialog so the call can be chained before show.
    fun setSwitchFilterListener(listener: SwitchFilterListener): BaseDialog {
        this.mListener = listener
        return this
    }
}
