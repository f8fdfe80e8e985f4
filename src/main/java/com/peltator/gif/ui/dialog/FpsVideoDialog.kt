/*
 * Lists every FpsType vertically and applies a choice at once, with no confirm step. A tap saves
 * the adapter item under "key_fps", dismisses, notifies the optional SwitchFpsListener and logs
 * the item as text. Cancel and back only dismiss and log. setSwitchFpsListener returns the dialog,
 * so it can be chained after newInstance.
 */
package com.peltator.gif.ui.dialog

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R
import com.peltator.gif.bean.FpsType
import com.peltator.gif.interfaces.SwitchFpsListener
import com.peltator.gif.ui.adapter.EditFpsAdapter

class FpsVideoDialog : BaseDialog() {

    companion object {

        fun newInstance(): FpsVideoDialog = FpsVideoDialog()
    }

    /**
     * If this is null, a tap still saves and dismisses but nothing is notified.
     */
    var mListener: SwitchFpsListener? = null

    override fun setUpLayoutId(): Int = R.layout.pop_edit_fps

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        val list: List<FpsType> = FpsType.values().toList()
        val rvFps: RecyclerView = holder.getView<RecyclerView>(R.id.rv_fps)
        rvFps.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val mAdapter = EditFpsAdapter(list.toMutableList())
        rvFps.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            PreferencesUtil.saveValue("key_fps", mAdapter.getItemData(position))
            dismiss()
            mListener?.onSwitchFps(mAdapter.getItemData(position))
            UmengEvent.onEvent("edit_fps", mAdapter.getItemData(position).toString())
        }
        holder.setOnClickListener(R.id.tv_cancel) {
            dismiss()
            UmengEvent.onEvent("edit_fps_cancel")
        }
    }

    /**
     * The return type is BaseDialog, so a chained call loses the FpsVideoDialog type.
     */
    fun setSwitchFpsListener(listener: SwitchFpsListener): BaseDialog {
        this.mListener = listener
        return this
    }

    override fun onKeyBack() {
        dismiss()
        UmengEvent.onEvent("edit_fps_cancel")
    }
}
