/*
 * Shows a full-screen guide overlay no more than once, using a boolean preference flag. The static
 * show checks the flag, opens the dialog as non-cancelable at full width and height, and records
 * the flag right away. Any click on the root view, or any touch on the selfie button, closes it.
 */
package com.peltator.gif.ui.dialog

import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.FragmentManager

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R
import com.peltator.gif.widget.SelfieButton

class SelfieGuideMaskDialog : BaseDialog() {

    companion object {

        private const val HAS_SHOW_GUIDE = "has_show_selfie_guide"

        fun show(manager: FragmentManager) {
            if (!hasShowGuide()) {
                SelfieGuideMaskDialog()
                        .setOutCancel(false)
                        .setAnimStyle(R.style.normalAnimationDialog)
                        .setSize(-1, -1)
                        .show(manager)
                // The flag is saved as soon as show is called, so even an overlay dismissed at
                // once will not appear again.
                PreferencesUtil.saveValue(HAS_SHOW_GUIDE, true)
            }
        }

        private fun hasShowGuide(): Boolean {
            return PreferencesUtil.getBoolean(HAS_SHOW_GUIDE)
        }
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) { }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_selife_guide_mask
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { dismissAllowingStateLoss() }
        // Returning true consumes every touch, so the selfie button never acts on it; the !!
        // throws if the layout has no selfie_btn.
        getView()?.findViewById<SelfieButton>(R.id.selfie_btn)!!.setOnTouchListener { _: View, _: MotionEvent ->
            dismissAllowingStateLoss()
            true
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }
}
