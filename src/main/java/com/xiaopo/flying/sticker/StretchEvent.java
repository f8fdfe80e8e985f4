/*
 * Icon handler that stretches the current sticker in a fixed direction while the finger moves on
 * the icon, and reports each step as dragging. Press and release do nothing.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class StretchEvent implements StickerIconEvent {
  private int stretchDirection;

  public StretchEvent(int stretchDirection) {
    this.stretchDirection = stretchDirection;
  }

  @Override
  public void onActionUp(StickerView stickerView, MotionEvent event) {

  }

  @Override
  public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override
  public void onActionMove(StickerView stickerView, MotionEvent event) {
    // Runs on every move event, so the listener is told about dragging at each step of the
    // stretch.
    stickerView.stretchCurrentSticker(stretchDirection, event);
    if(stickerView.getOnStickerOperationListener() != null) {
      stickerView.getOnStickerOperationListener().onStickerDragging(stickerView.getCurrentSticker());
    }
  }
}
