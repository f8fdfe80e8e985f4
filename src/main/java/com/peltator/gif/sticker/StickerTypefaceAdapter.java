/*
 * Binds each StickerTypeface to an item_sticker_typeface row and shows only its background image;
 * the typeface itself is not used here.
 */
package com.peltator.gif.sticker;

import android.content.Context;

import com.peltator.gif.R;

import java.util.List;

public class StickerTypefaceAdapter extends BaseAdapter<StickerTypeface> {

    public StickerTypefaceAdapter(Context context, List<StickerTypeface> items) {
        super(context, items);
    }

    @Override
    protected void convert(BaseViewHolder holder, StickerTypeface item, int position) {
        // The active flag picks the background, so a change made through setActive shows only when
        // the row is bound again.
        if (item.isActive()) {
            holder.setImageResource(R.id.iv_sticker_typeface, item.getBgActiveResId());
        } else {
            holder.setImageResource(R.id.iv_sticker_typeface, item.getBgInActiveResId());
        }
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        return R.layout.item_sticker_typeface;
    }
}
