/*
 * Icon handler that confirms the sticker on the view when the finger lifts from the icon; press
 * and move do nothing.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class CopyIconEvent implements StickerIconEvent {

  @Override
  public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override
  public void onActionUp(StickerView stickerView, MotionEvent event) {
    stickerView.onStickConfirmed();
  }

  @Override
  public void onActionMove(StickerView stickerView, MotionEvent event) {

  }


}
