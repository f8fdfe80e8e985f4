/*
 * Shows a promotional dialog that logs an analytics event when its view is bound. It sends the
 * user either to the cipher-setup screen or to the event-detail screen, and both of these paths
 * first store a flag that marks the promotion as seen. The cancel button and Back log the same
 * close event and dismiss the dialog without setting that flag.
 */
package com.peltator.gif.ui.dialog

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R
import com.peltator.gif.ui.activity.EasterEggEventActivity
import com.peltator.gif.ui.activity.SetCipherActivity

class ChildrenActivityDialog : BaseDialog() {
    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        // Logged when the view is bound, before and apart from any click.
        UmengEvent.onEvent("node_activity_61_window_whow")
        holder.setOnClickListener(R.id.iv_set_secret_signal) {
            UmengEvent.onEvent("node_activity_61_window_set_cipher_click")
            PreferencesUtil.saveValue("has_scan_activity", true)
            // The GIF path is read from the arguments bundle; with no arguments or no such key,
            // null is passed on.
            SetCipherActivity.launch(requireContext(), arguments?.getString("gif_path"))
            // Allowing state loss lets the dismissal go ahead even if the host has already saved
            // its state.
            dismissAllowingStateLoss()
        }
        holder.setOnClickListener(R.id.iv_activity_detail) {
            UmengEvent.onEvent("node_activity_61_window_details_click")
            PreferencesUtil.saveValue("has_scan_activity", true)
            EasterEggEventActivity.launch(requireContext())
            dismissAllowingStateLoss()
        }
        holder.setOnClickListener(R.id.iv_cancel) {
            UmengEvent.onEvent("node_activity_61_window_close_click")
            dismissAllowingStateLoss()
        }
    }

    override fun onKeyBack() {
        UmengEvent.onEvent("node_activity_61_window_close_click")
        dismissAllowingStateLoss()
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_children_actitivty
}
