/*
 * Runnable that, when run, looks up the activity's track container and sticker view and passes the
 * last sticker's index to setUnDragStateExceptPosition.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.R
import com.peltator.gif.widget.frameTrack.FrameTrackScrollView
import com.xiaopo.flying.sticker.StickerView

internal class GifPreviewActivityInitStickerViewListenerClosure1x1(private val activity: GifPreviewActivity) : Runnable {

    override fun run() {
        // With no stickers, lastIndex is -1.
        activity.findViewById<FrameTrackScrollView>(R.id.track_container).setUnDragStateExceptPosition(activity.findViewById<StickerView>(R.id.sticker_view).stickers.lastIndex)
    }

}
