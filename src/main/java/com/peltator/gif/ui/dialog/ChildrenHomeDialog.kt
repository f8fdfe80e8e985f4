/*
 * Shows a popup that invites the user to join an event. The companion show builds it with a 0.7
 * dim amount and a custom animation style. The join button opens the event screen, while cancel
 * and Back close the popup, and each of these actions logs its own analytics event.
 */
package com.peltator.gif.ui.dialog

import androidx.fragment.app.FragmentManager
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.peltator.gif.R
import com.peltator.gif.ui.activity.EasterEggEventActivity

class ChildrenHomeDialog : BaseDialog() {
    companion object {
        fun show(supportFragmentManager: FragmentManager) {
            ChildrenHomeDialog()
                .setAnimStyle(R.style.normalAnimationDialog)
                .setDimAmout(0.7f)
                .setShowBottom(false)
                .showAllowingStateLoss(supportFragmentManager)
        }
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        // Logged once per view binding, whichever button is later pressed.
        UmengEvent.onEvent("model_popup_page_show")
        holder.setOnClickListener(R.id.iv_partake) {
            UmengEvent.onEvent("model_popup_join_now_click")
            EasterEggEventActivity.launch(requireContext())
            dismissAllowingStateLoss()
        }
        holder.setOnClickListener(R.id.iv_cancel) {
            UmengEvent.onEvent("model_popup_close_click")
            dismissAllowingStateLoss()
        }
    }

    /**
     * Back is logged under the same event name as the cancel button, so the two closes look the
     * same in analytics.
     */
    override fun onKeyBack() {
        UmengEvent.onEvent("model_popup_close_click")
        dismissAllowingStateLoss()
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_children_search
}
