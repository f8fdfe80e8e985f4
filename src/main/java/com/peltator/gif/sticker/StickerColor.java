/*
 * Holds one palette color and whether it is currently selected, which is the data a color list
 * item binds to its view.
 */
package com.peltator.gif.sticker;

public class StickerColor {
    private int color;
    private boolean isClicked = false;
    public StickerColor(int color) {
        this.color = color;
    }
    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }
    public boolean isClicked() {
        return isClicked;
    }
    public int getColor() {
        return color;
    }
}
