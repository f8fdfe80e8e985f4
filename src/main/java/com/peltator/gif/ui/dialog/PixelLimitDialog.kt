/*
 * Shows a list of pixel-limit choices taken from LimitPixel.limitPixelList(), with each row sized
 * so the rows share the list's measured height. Tapping a row passes that LimitPixel to the
 * listener set through setSwitchPixelLimitListener and then dismisses the dialog. Tapping the top
 * or bottom spacer, or pressing back, dismisses it without a choice. If no listener is set, a tap
 * only closes the dialog.
 */
package com.peltator.gif.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R
import com.peltator.gif.bean.LimitPixel
import com.peltator.gif.interfaces.SwitchPixelLimitListener
import kotlinx.android.synthetic.main.dialog_pixel_limit.*

class PixelLimitDialog : BaseDialog() {

    private var mListener: SwitchPixelLimitListener? = null

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting defers setup until after layout, so measuredHeight holds the list's real height
        // rather than zero.
        rv_pixel_limit.post {
            val chipHeight = rv_pixel_limit.measuredHeight
            val chipList = LimitPixel.limitPixelList()
            rv_pixel_limit.layoutManager = LinearLayoutManager(context)
            // Integer division splits the height evenly: 600 px and 4 entries give 150 px rows,
            // while 601 px gives 150 px rows with 1 px left over.
            rv_pixel_limit.adapter = PixelLimitAdapter(chipHeight / chipList.size, chipList)
                .apply {
                    setOnItemClickListener { _, _, position ->
                        mListener?.onSwitchPixelLimit(getItem(position))
                        dismissAllowingStateLoss()
                    }
                }
        }
        view_space_top.setOnClickListener { dismissAllowingStateLoss() }
        view_space_bottom.setOnClickListener { dismissAllowingStateLoss() }
    }

    // Returns BaseDialog for chaining, so callers lose the PixelLimitDialog type after this call.
    fun setSwitchPixelLimitListener(cropListener: SwitchPixelLimitListener?): BaseDialog {
        this.mListener = cropListener
        return this
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_pixel_limit
    }

    private inner class PixelLimitAdapter(val itemHeight: Int, data: List<LimitPixel>) :
        BaseQuickAdapter<LimitPixel, BaseViewHolder>(R.layout.item_pixel_limit, data.toMutableList()) {
        override fun convert(helper: BaseViewHolder, item: LimitPixel) {
            val view = helper.getView<TextView>(R.id.tv_limit_pixel)
            // Overwrites the height on every bind, so recycled rows keep the even split.
            view.layoutParams.height = itemHeight
            view.text = item.desc()
        }
    }

}
