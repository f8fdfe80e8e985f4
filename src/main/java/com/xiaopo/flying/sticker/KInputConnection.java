/*
 * Input connection that sends typed text and delete-key releases to a listener instead of editing
 * a buffer. commitText never reaches the base class, so committed text goes only to the listener.
 * Delete key events are reported and then still handled by the base class.
 */
package com.xiaopo.flying.sticker;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class KInputConnection extends BaseInputConnection {

    private OnCommitTextListener onCommitTextListener;

    public KInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Only the key release counts, so each press and release of delete gives one callback.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
            if (onCommitTextListener != null) {
                onCommitTextListener.onDeleteText();
            }
        }
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (onCommitTextListener != null) {
            onCommitTextListener.commitText(text, newCursorPosition);
        }
        // Reports success whether or not a listener is set, and ignores the listener's own return
        // value.
        return true;
    }

    public void setOnCommitTextListener(OnCommitTextListener onCommitTextListener) {
        this.onCommitTextListener = onCommitTextListener;
    }

    public interface OnCommitTextListener {
        boolean commitText(CharSequence text, int newCursorPosition);
        void onDeleteText();
    }
}
