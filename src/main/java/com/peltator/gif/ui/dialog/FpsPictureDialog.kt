/*
 * Presents a fixed vertical list of frame rates, 1, 5, 15 and 20, in a dialog. Tapping a row
 * closes the dialog and sends that value to the listener; for example, the third row sends 15.
 * Cancel and the back key only close the dialog, and the listener is not called. The listener must
 * be set before a row is tapped, or the choice is dropped.
 */
package com.peltator.gif.ui.dialog

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.peltator.gif.R
import com.peltator.gif.interfaces.SwitchFpsListener

class FpsPictureDialog : BaseDialog() {

    override fun setUpLayoutId(): Int {
        return R.layout.pop_picture_fps
    }

    override fun onKeyBack() {
        dismissAllowingStateLoss()
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        holder.getView<RecyclerView>(R.id.rv_fps).apply {
            layoutManager = LinearLayoutManager(this@FpsPictureDialog.context, RecyclerView.VERTICAL, false)
            val adapter = PictureFpsAdapter(mutableListOf(1, 5, 15, 20))
            this.adapter = adapter
            adapter.setOnItemClickListener { _, _, position ->
                dismissAllowingStateLoss()
                // Dismissed first and then notified, so the listener runs after the dialog has
                // started closing.
                mListener?.onSwitchFps(adapter.getItem(position) as Int)
            }
        }
        holder.setOnClickListener(R.id.tv_cancel) {
            dismissAllowingStateLoss()
        }
    }


    private inner class PictureFpsAdapter internal constructor(data: MutableList<Int>) :
            BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_picture_fps, data) {
        override fun convert(holder: BaseViewHolder, item: Int) {
            // Each row shows only the number.
            holder.setText(R.id.tv_choose_fps, item.toString())
        }
    }

    var mListener: SwitchFpsListener? = null

    companion object {
        fun newInstance(): FpsPictureDialog {
            return FpsPictureDialog()
        }
    }

    /**
     * Returns the dialog so the call can be chained before show.
     */
    fun setSwitchFpsListener(listener: SwitchFpsListener): BaseDialog {
        this.mListener = listener
        return this
    }
}
