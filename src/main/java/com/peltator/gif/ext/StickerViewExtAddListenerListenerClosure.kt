/*
 * Adapts twelve separate Kotlin function values into one StickerView.OnStickerOperationListener.
 * Each override forwards its arguments unchanged to the matching lambda supplied at construction.
 * The class holds no other state, so the timing and order of events come entirely from StickerView
 * calling these methods, and any behaviour comes from the lambdas passed in.
 */
package com.peltator.gif.ext

import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView

/**
 * Every callback is required, so a caller that wants to ignore an event must pass a no-op function
 * value of the matching type.
 */
class StickerViewExtAddListenerListenerClosure(
    private val onStickerAdded: (Sticker) -> Unit,
    private val onStickerClicked: (Sticker) -> Unit,
    private val onStickerDeleted: (Sticker) -> Unit,
    private val onStickerDragging: (Sticker?) -> Unit,
    private val onStickerDragFinished: (Sticker) -> Unit,
    private val onStickerTouchedDown: (Sticker?, Int) -> Unit,
    private val onStickerZoomFinished: (Sticker) -> Unit,
    private val onStickerFlipped: (Sticker) -> Unit,
    private val onStickerDoubleTapped: (Sticker) -> Unit,
    private val onStickerCopied: (Sticker) -> Unit,
    private val onStickerEdit: (Sticker) -> Unit,
    private val onStickerChanged: () -> Unit
) : StickerView.OnStickerOperationListener {
    override fun onStickerAdded(sticker: Sticker) = onStickerAdded.invoke(sticker)
    override fun onStickerClicked(sticker: Sticker) = onStickerClicked.invoke(sticker)
    override fun onStickerDeleted(sticker: Sticker) = onStickerDeleted.invoke(sticker)
    /**
     * Dragging passes a nullable sticker through, so this lambda must accept null.
     */
    override fun onStickerDragging(sticker: Sticker?) = onStickerDragging.invoke(sticker)
    override fun onStickerDragFinished(sticker: Sticker) = onStickerDragFinished.invoke(sticker)
    /**
     * Touch-down forwards both a nullable sticker and its index.
     */
    override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) = onStickerTouchedDown.invoke(sticker, stickerIndex)
    override fun onStickerZoomFinished(sticker: Sticker) = onStickerZoomFinished.invoke(sticker)
    override fun onStickerFlipped(sticker: Sticker) = onStickerFlipped.invoke(sticker)
    override fun onStickerDoubleTapped(sticker: Sticker) = onStickerDoubleTapped.invoke(sticker)
    override fun onStickerCopied(sticker: Sticker) = onStickerCopied.invoke(sticker)
    override fun onStickerEdit(sticker: Sticker) = onStickerEdit.invoke(sticker)
    override fun onStickerChanged() = onStickerChanged.invoke()
}
