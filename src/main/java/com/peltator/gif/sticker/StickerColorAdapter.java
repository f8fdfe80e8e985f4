/*
 * Binds each StickerColor to an item_sticker_color row.
 */
package com.peltator.gif.sticker;

import android.content.Context;

import com.peltator.gif.R;

import java.util.List;

public class StickerColorAdapter extends BaseAdapter<StickerColor> {

    public StickerColorAdapter(Context context, List<StickerColor> items) {
        super(context, items);
    }

    /**
     * The color and the selection flag both go to the iv_sticker_color view, which gets the item's
     * fill and clicked state on every bind.
     */
    @Override
    protected void convert(BaseViewHolder holder, StickerColor item, int position) {
        holder.setStickerColor(R.id.iv_sticker_color,  item.getColor());
        holder.setStickerClicked(R.id.iv_sticker_color,  item.isClicked());
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        return R.layout.item_sticker_color;
    }
}
