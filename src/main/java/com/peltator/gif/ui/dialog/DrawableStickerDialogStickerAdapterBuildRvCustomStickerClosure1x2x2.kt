/*
 * Deletes a custom sticker in three steps: the presenter removes the stored record, the item
 * leaves the adapter, and a short toast confirms the deletion.
 */
package com.peltator.gif.ui.dialog

import com.common.component.utils.ToastUtils
import com.peltator.gif.R
import com.peltator.gif.bean.StickerDetailBean
import com.peltator.gif.db.bean.CustomStickerBean
import com.peltator.gif.ui.adapter.CustomStickerAdapter

internal class DrawableStickerDialogStickerAdapterBuildRvCustomStickerClosure1x2x2(
    private val dialog: DrawableStickerDialog,
    private val item: StickerDetailBean,
    private val adapter: CustomStickerAdapter
) : () -> Unit {
    private fun deleteSticker() {
        // 删除表情素材
        dialog.mPresenter.deleteCustomSticker(
            CustomStickerBean(
                item.originalUrl,
                item.isGif,
                item.timestamp
            )
        )
        // 移除数据列表数据项
        adapter.remove(item)
        // The toast is shown with the adapter's context, but its text comes from the dialog's
        // string resources.
        ToastUtils.showShort(adapter.context, dialog.getString(R.string.toast_sticker_has_deleted))
    }

    override fun invoke() {
        deleteSticker()
    }
}
