/*
 * Asks the dialog's presenter to move a custom sticker to the front of the stored list, and passes
 * a MoveStickerToFirstAction that reorders the adapter in the same way.
 */
package com.peltator.gif.ui.dialog

import com.peltator.gif.bean.StickerDetailBean
import com.peltator.gif.db.bean.CustomStickerBean
import com.peltator.gif.ui.adapter.CustomStickerAdapter

internal class DrawableStickerDialogStickerAdapterBuildRvCustomStickerClosure1x2x1(
    private val dialog: DrawableStickerDialog,
    private val item: StickerDetailBean,
    private val adapter: CustomStickerAdapter
) : () -> Unit {
    private fun moveToFirst() {
        // The stored record is rebuilt from the item's originalUrl, isGif and timestamp, so the
        // presenter identifies the sticker by those three values.
        dialog.mPresenter.moveToFirst(
            CustomStickerBean(
                item.originalUrl,
                item.isGif,
                item.timestamp
            ), MoveStickerToFirstAction(adapter, item)
        )
    }

    override fun invoke() {
        moveToFirst()
    }
}
