/*
 * A popup that lists album folders in a RecyclerView, full screen width and as tall as its
 * content. It builds its adapter from the list it is given and routes item clicks to that adapter.
 */
package com.peltator.gif.widget

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.peltator.gif.R
import com.peltator.gif.bean.AlbumPopupItem
import com.peltator.gif.pofile.AlbumPopupAdapter

/**
 * 相册文件夹选择弹窗（照片 / 视频 / GIF ...）
 */
class AlbumPopupWindow(val activity: Activity, albums: MutableList<AlbumPopupItem>) : PopupWindow() {

    val albumAdapter = AlbumPopupAdapter(albums)

    init {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.pop_album, null)
        // The !! throws at construction if the inflated layout lacks this RecyclerView.
        contentView.findViewById<RecyclerView>(R.id.rv_album_folder)!!.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = albumAdapter
        }
        this.contentView = contentView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A transparent, non-null background together with outside touch lets a tap outside the
        // popup dismiss it.
        setBackgroundDrawable(ColorDrawable(0))
        isOutsideTouchable = true
        // Being focusable, the popup takes key events, so Back closes it before reaching the
        // activity.
        isFocusable = true
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        albumAdapter.setOnItemClickListener(listener)
    }
}
