/*
 * Speed listener holding one GifSticker and passing each reported speed unchanged to its setSpeed,
 * with no checks.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.interfaces.SwitchGifSpeedListener
import com.xiaopo.flying.sticker.GifSticker

class GifPreviewActivityShowGifStickerSpeedDialogClosure1x1(private val gifSticker: GifSticker) : SwitchGifSpeedListener {
  override fun onSwitchGifSpeed(speed: Float) {
    gifSticker.setSpeed(speed)
  }

}
