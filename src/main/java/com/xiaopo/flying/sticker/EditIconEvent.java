/*
 * Icon handler that asks the view to edit its sticker when the finger lifts from the icon; press
 * and move are ignored.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class EditIconEvent implements StickerIconEvent {

  @Override
  public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override
  public void onActionUp(StickerView stickerView, MotionEvent event) {
    stickerView.onStickEdit();
  }

  @Override
  public void onActionMove(StickerView stickerView, MotionEvent event) {

  }


}
