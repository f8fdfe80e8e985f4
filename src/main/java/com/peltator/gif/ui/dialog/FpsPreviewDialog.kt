/*
 * Shows every FpsType in a horizontal list so the user can pick a frame rate. The adapter starts
 * from the value stored under "key_fps", or 10 if nothing is stored. A tap only changes the
 * adapter's selectedFps, and the choice is written to preferences only when ic_ok is pressed.
 * Closing or pressing back dismisses without saving and logs a cancel event.
 */
package com.peltator.gif.ui.dialog

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.base.BaseDialog
import com.common.component.base.ViewHolder
import com.common.component.umeng.UmengEvent
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R
import com.peltator.gif.bean.FpsType
import com.peltator.gif.ui.adapter.FpsPreviewAdapter

class FpsPreviewDialog : BaseDialog() {

    companion object {
        fun newInstance(): FpsPreviewDialog = FpsPreviewDialog()
    }

    override fun setUpLayoutId(): Int = R.layout.layout_fps

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        // The array order sets the row order and also maps a clicked position back to its FpsType,
        // so both uses rely on this one array.
        val list: Array<FpsType> = FpsType.values()
        val rvFps: RecyclerView = holder.getView<RecyclerView>(R.id.rv_fps)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The divider takes the layout manager's horizontal orientation, so the transparent
        // drawable acts as spacing between items.
        val dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
        dividerItemDecoration.setDrawable(
            resources.getDrawable(R.drawable.shape_divider_transparent_ten, null)
        )
        rvFps.addItemDecoration(dividerItemDecoration)
        rvFps.layoutManager = layoutManager
        val mAdapter =
            FpsPreviewAdapter(list.toMutableList(), PreferencesUtil.getInt("key_fps", 10))
        rvFps.adapter = mAdapter
        // The selection lives only in the adapter until confirm, so dismissing any other way drops
        // it.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.selectedFps = list[position].fps()
            UmengEvent.onEvent("edit_fps", list[position].fps().toString())
        }
        holder.setText(R.id.tv_edit_type, "调整FPS")
        holder.setOnClickListener(R.id.ic_close) {
            dismiss()
            UmengEvent.onEvent("edit_fps_cancel")
        }
        holder.setOnClickListener(R.id.ic_ok) {
            dismiss()
            // mAdapter is a captured local, so its selectedFps can still be read after dismiss().
            PreferencesUtil.saveValue("key_fps", mAdapter.selectedFps)
            UmengEvent.onEvent("edit_fps_done")
        }
    }


    override fun onKeyBack() {
        dismiss()
        UmengEvent.onEvent("edit_fps_cancel")
    }
}
