/*
 * Guide dialog that closes when its root layout is tapped or back is pressed. Its companion reads
 * a stored boolean under the HAS_SHOW key to tell whether the guide was shown.
 */
package com.peltator.gif.diy.ui

import androidx.constraintlayout.widget.ConstraintLayout
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R

class DiyGuideDialog : BaseDialog() {
    override fun setUpLayoutId() = R.layout.dialog_diy_guide

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.getView<ConstraintLayout>(R.id.layout)
            .setOnClickListener { dismiss() }
    }

    override fun onKeyBack() = dismiss()

    companion object {
        const val HAS_SHOW = "diy_guide"

        //  是否显示过引导页
        fun hasShowGuide() = PreferencesUtil.getBoolean(HAS_SHOW)
    }
}
