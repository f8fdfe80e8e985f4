/*
 * Shows a full-screen guide overlay only once. The companion show checks a stored flag, shows the
 * mask and sets the flag right away, so later calls do nothing. Tapping outside the mask does not
 * cancel it; a tap on its root view or Back closes it.
 */
package com.peltator.gif.ui.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R

class CipherGuideMaskDialog : BaseDialog() {
    companion object {
        private const val HAS_SHOW_GUIDE = "has_show_cipher_guide"
        fun show(manager: FragmentManager) {
            if (!hasShowGuide()) {
                CipherGuideMaskDialog()
                    .setOutCancel(false)
                    .setAnimStyle(R.style.normalAnimationDialog)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .show(manager)
                // The flag is saved as soon as the dialog is shown, not when it is dismissed, so
                // the guide counts as seen even if it is closed at once.
                PreferencesUtil.saveValue(HAS_SHOW_GUIDE, true)
            }
        }

        private fun hasShowGuide(): Boolean = PreferencesUtil.getBoolean(HAS_SHOW_GUIDE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Since setOutCancel(false) is used, this listener on the root view is what lets a tap
        // close the mask.
        view.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    /**
     * Nothing needs binding here; the whole layout acts as a single dismiss target.
     */
    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_cipher_guide_mask
}
