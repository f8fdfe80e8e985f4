/*
 * Shows a full-screen guide overlay once, with its tv_use view placed at coordinates that the
 * caller passes. show keeps the coordinates in companion fields, which onViewCreated later reads
 * as margins. The overlay is shown only while the preference flag is unset, and a tap anywhere or
 * the back key closes it.
 */
package com.peltator.gif.ui.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R

class MyActivityGuideMaskDialog : BaseDialog() {

    companion object {
        private val HAS_SHOW_GUIDE = "has_show_activity_guide"
        private var locationX: Int = 0
        private var locationY: Int = 0

        fun show(manager: FragmentManager, x: Int, y: Int) {
            locationX = x
            locationY = y
            if (!hasShowGuide()) {
                MyActivityGuideMaskDialog()
                    .setOutCancel(false)
                    .setAnimStyle(R.style.normalAnimationDialog)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .show(manager)
                // The flag is saved as soon as show is called, not when the user dismisses the
                // overlay, so the guide will not appear again even if it was never seen.
                PreferencesUtil.saveValue(HAS_SHOW_GUIDE, true)
            }
        }

        private fun hasShowGuide(): Boolean {
            return PreferencesUtil.getBoolean(HAS_SHOW_GUIDE)
        }
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener {
            // A tap anywhere on the root view closes the overlay.
            dismissAllowingStateLoss()
        }

        (this.view?.findViewById<TextView>(R.id.tv_use)?.
            layoutParams as ConstraintLayout.LayoutParams).apply {
            // The coordinates are used as pixel margins on the ConstraintLayout params of tv_use.
            leftMargin = locationX
            topMargin = locationY
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_activity_guide_mask
    }
}
