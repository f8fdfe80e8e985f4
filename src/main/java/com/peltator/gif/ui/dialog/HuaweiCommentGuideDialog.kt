/*
 * Shows a looping guide animation loaded from a PAG asset and closes when the root view is tapped
 * or back is pressed.
 */
package com.peltator.gif.ui.dialog

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R

import org.libpag.PAGFile
import org.libpag.PAGView

class HuaweiCommentGuideDialog : BaseDialog() {

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_huawei_comment_guide
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        //设置指引动画
        val pagView: PAGView = holder.getView(R.id.iv_cover)
        pagView.setComposition(PAGFile.Load(requireContext().assets, "huawei_praise_guide.pag"))
        // With PAGView, a repeat count of 0 loops the animation without end.
        pagView.setRepeatCount(0)
        pagView.cacheEnabled()
        pagView.play()

        // A tap anywhere on the root closes the guide.
        holder.setOnClickListener(R.id.root) {
            dismissAllowingStateLoss()
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }
}
