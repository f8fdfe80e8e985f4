/*
 * Reorders a custom sticker in the adapter by removing it and reinserting it at position 1, right
 * after the entry at position 0.
 */
package com.peltator.gif.ui.dialog

import com.peltator.gif.bean.StickerDetailBean
import com.peltator.gif.ui.adapter.CustomStickerAdapter

internal class MoveStickerToFirstAction(
    private val adapter: CustomStickerAdapter,
    private val item: StickerDetailBean
) : () -> Unit {
    private fun moveToFirst() {
        // 移动到第1位
        adapter.remove(item)
        adapter.addData(1, item)
    }

    override fun invoke() {
        moveToFirst()
    }
}
