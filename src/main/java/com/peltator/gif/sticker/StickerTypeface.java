/*
 * Pairs a typeface with two background resources and an active flag; the flag decides which of the
 * two backgrounds a list item shows.
 */
package com.peltator.gif.sticker;

import android.graphics.Typeface;

public class StickerTypeface {
    private Typeface typeface = null; // 字体
    private boolean active = false; // 是否激活状态
    /**
     * Background resource shown when the item is not active.
     */
    private int bgInActiveResId;
    private int bgActiveResId; // 激活时背景资源

    public StickerTypeface(Typeface typeface, int bgInActiveResId, int bgActiveResId) {
        this.typeface = typeface;
        this.bgInActiveResId = bgInActiveResId;
        this.bgActiveResId = bgActiveResId;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getBgInActiveResId() {
        return bgInActiveResId;
    }

    public int getBgActiveResId() {
        return bgActiveResId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
