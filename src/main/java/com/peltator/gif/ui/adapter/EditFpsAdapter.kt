/*
 * Lists FpsType choices and marks the one whose fps equals the value saved under key_fps, which
 * defaults to 10.
 */
package com.peltator.gif.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R
import com.peltator.gif.bean.FpsType

class EditFpsAdapter(data: MutableList<FpsType>) :
    BaseQuickAdapter<FpsType, BaseViewHolder>(R.layout.item_edit_fps, data) {

    override fun convert(holder: BaseViewHolder, item: FpsType) {
        val btn_choose = holder.getView<ImageView>(R.id.btn_choose)
        val tv_choose_fps = holder.getView<TextView>(R.id.tv_choose_fps)
        // The 10 check comes first, so any item with fps 10 shows the recommended suffix, even
        // FPS_ORIGINAL.
        if (item.fps() == 10) {
            tv_choose_fps.text = "${item.fps()}" + context.getString(R.string.text_recommend_value)
        } else {
            if (item == FpsType.FPS_ORIGINAL) {
                tv_choose_fps.text = context.getString(R.string.text_video_original_fps)
            } else {
                tv_choose_fps.text = "${item.fps()}"
            }
        }
        // Matched by value, so every item sharing the saved fps is marked.
        btn_choose.isSelected = (item.fps() == PreferencesUtil.getInt("key_fps", 10))
    }

    fun getItemData(position: Int): Int {
        return data[position].fps();
    }
}
