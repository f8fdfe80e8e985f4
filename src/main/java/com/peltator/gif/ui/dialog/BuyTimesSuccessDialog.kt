package com.peltator.gif.ui.dialog

import android.view.View
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R

class BuyTimesSuccessDialog : BaseDialog() {
    companion object {
        lateinit var tip: String
        lateinit var desc: String

        fun newInstance(tip: String = "", desc: String = ""): BuyTimesSuccessDialog {
            this.tip = tip
            this.desc = desc
            return BuyTimesSuccessDialog()
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_buy_times_success
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.setOnClickListener(R.id.tv_i_know, View.OnClickListener { dismissAllowingStateLoss() })
        // An empty tip or description leaves the layout's own text in place. With the default
        // arguments, the layout text shows unchanged.
        if (tip.isNotEmpty()) {
            holder.setText(R.id.tv_tip, tip)
        }
        if (desc.isNotEmpty()) {
            holder.setText(R.id.tv_desc, desc)
        }
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }
}
