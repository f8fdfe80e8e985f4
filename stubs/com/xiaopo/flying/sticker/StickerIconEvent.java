// Stand-in for com.xiaopo.flying.sticker.StickerIconEvent of the StickerView library (not served here).
// What a sticker's corner icon does while it is pressed, moved and released (see CopyIconEvent & co.).
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
