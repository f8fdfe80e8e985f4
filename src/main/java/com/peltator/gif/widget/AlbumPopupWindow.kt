package com.peltator.gif.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.peltator.gif.bean.AlbumPopupItem
import com.peltator.gif.pofile.AlbumPopupAdapter

/**
 * 相册选择弹窗：列出各相册（AlbumPopupAdapter），点击一项由 [setOnItemClickListener] 处理。
 */
class AlbumPopupWindow(context: Context, albums: MutableList<AlbumPopupItem>) : PopupWindow(context) {

    val albumAdapter = AlbumPopupAdapter(albums)

    init {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = albumAdapter
        recyclerView.setBackgroundColor(Color.parseColor("#FF1A1A1A"))
        contentView = recyclerView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = (context.resources.displayMetrics.heightPixels * 0.6f).toInt()
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isFocusable = true
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        albumAdapter.setOnItemClickListener(listener)
    }
}
