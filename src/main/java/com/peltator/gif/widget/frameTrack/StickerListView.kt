/*
 * Shows one duration bar per sticker in a vertical list whose rows the user can drag to reorder.
 * The setters pass straight through to the adapter. onLayerChange is invoked once each drag ends,
 * so the owner can react to the new order.
 */
package com.peltator.gif.widget.frameTrack

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.peltator.gif.ui.adapter.StickerDurationAdapter
import com.xiaopo.flying.sticker.Sticker

/**
 * 帧轨道下方的贴纸图层列表：每个贴纸一条时长条（StickerDurationAdapter），可拖动调整图层顺序。
 */
class StickerListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    val mAdapter = StickerDurationAdapter()
    var onLayerChange: (() -> Unit)? = null

    init {
        layoutManager = object : LinearLayoutManager(context, VERTICAL, false) {
            // Returning false stops the list from scrolling on its own, so rows move only by
            // dragging.
            override fun canScrollVertically(): Boolean = false
        }
        adapter = mAdapter
        mAdapter.draggableModule.isDragEnabled = true
        mAdapter.draggableModule.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: ViewHolder?, pos: Int) {}
            override fun onItemDragMoving(source: ViewHolder?, from: Int, target: ViewHolder?, to: Int) {}
            // Only the end of a drag is reported, so the callback fires once per reorder and not
            // on every intermediate move.
            override fun onItemDragEnd(viewHolder: ViewHolder?, pos: Int) {
                onLayerChange?.invoke()
            }
        })
    }

    fun setPictureSize(size: Int) {
        mAdapter.mPictureSize = size
        // Every row depends on the picture size, so all rows are rebound.
        mAdapter.notifyDataSetChanged()
    }

    /** 与 StickerView 共用同一个列表实例，拖动换序即改变贴纸图层 */
    fun setStickerList(stickers: ArrayList<Sticker>) {
        mAdapter.setNewInstance(stickers)
    }

    fun updateSticker(sticker: Sticker?) {
        mAdapter.updateSticker(sticker)
    }

    fun setUnDragStateExceptPosition(position: Int) {
        mAdapter.setUnDragStateExceptPosition(position)
    }

    fun resetLimit(reset: Boolean) {
        mAdapter.resetLimit(reset)
    }
}
