/*
 * Speed listener bound to one sticker; each reported speed goes to setSpeed after casting the
 * sticker to GifSticker.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.interfaces.SwitchGifSpeedListener
import com.xiaopo.flying.sticker.GifSticker
import com.xiaopo.flying.sticker.Sticker

class GifRecoverActivityInitStickerViewListenerOnStickerClickedClosure1x1(private val sticker: Sticker) : SwitchGifSpeedListener {
  /**
   * The cast fails with ClassCastException for any sticker that is not a GifSticker.
   */
  override fun onSwitchGifSpeed(speed: Float) {
    (sticker as GifSticker).setSpeed(speed)
  }

}
