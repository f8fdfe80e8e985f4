/*
 * Shows a notice about the WeChat size limit; its acknowledge button runs the
 * OnCompressWxGifListener callback and then closes, while back only closes.
 */
package com.peltator.gif.ui.dialog

import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R

class ShareWxLimitDialog : BaseDialog() {
    var mListener: OnCompressWxGifListener? = null

    override fun setUpLayoutId(): Int {
        return R.layout.layout_share_wx_limit
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.setOnClickListener(R.id.tv_i_know) {
            mListener?.onCompress()
            dismissAllowingStateLoss()
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }


    /**
     * Returns the dialog typed as BaseDialog, so it can be chained with other BaseDialog calls.
     */
    fun setCompressWxGifListenerr(listener: OnCompressWxGifListener): BaseDialog {
        this.mListener = listener
        return this
    }

    interface OnCompressWxGifListener {
        //重新压缩
        fun onCompress()
    }
}
