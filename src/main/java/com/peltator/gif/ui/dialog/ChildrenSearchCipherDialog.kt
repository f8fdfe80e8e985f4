/*
 * A dialog that holds an optional cipher string. The search button opens GifSearchDialog with that
 * cipher at the bottom of the screen, then closes this dialog, while cancel or back only closes
 * it.
 */
package com.peltator.gif.ui.dialog

import android.view.ViewGroup
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.luck.picture.lib.tools.UIUtil
import com.peltator.gif.R

class ChildrenSearchCipherDialog(var cipher: String? = null) : BaseDialog() {

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.setOnClickListener(R.id.iv_go_search) {
            // Height is 95% of screen height, truncated by toInt, e.g. 2001 px gives 1900.
            GifSearchDialog(cipher).setShowBottom(true)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, (UIUtil.getScreenHeight(activity) * 0.95).toInt())
                .show(fragmentManager)
            dismissAllowingStateLoss()
        }
        holder.setOnClickListener(R.id.iv_cancel) {
            dismissAllowingStateLoss()
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_children_search_cipher
}
