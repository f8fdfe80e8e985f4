/*
 * A dialog that offers two actions, each run through a callback and followed by closing the
 * dialog; other ways of closing it run neither callback.
 */
package com.peltator.gif.ui.dialog

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R

class WatchAdDialog(
    private val onWatchAd: () -> Unit,
    private val onGetVip: () -> Unit
) : BaseDialog() {
    companion object {
        /**
         * The arguments go in by position, so cancelLister becomes onGetVip and runs on the
         * get-VIP tap.
         */
        fun newInstance(
            confirmLister: () -> Unit,
            cancelLister: () -> Unit
        ) = WatchAdDialog(confirmLister, cancelLister)
    }


    override fun setUpLayoutId(): Int {
        return R.layout.dialog_watch_ad
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.setOnClickListener(R.id.tv_watch_ad) {
            // The callback runs before the dismiss, so it still sees the dialog attached.
            onWatchAd.invoke()
            dismissAllowingStateLoss()
        }
        holder.setOnClickListener(R.id.tv_get_vip) {
            onGetVip.invoke()
            dismissAllowingStateLoss()
        }
        // Closing through the icon or the back key skips both callbacks.
        holder.setOnClickListener(R.id.iv_dismiss) {
            dismissAllowingStateLoss()
        }
    }

    override fun onKeyBack() {
        // Closes the dialog without calling either callback.
        dismissAllowingStateLoss()
    }
}
