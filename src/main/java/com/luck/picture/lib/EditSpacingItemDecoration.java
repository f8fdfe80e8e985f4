/*
 * Adds spacing around the items of a horizontal RecyclerView strip. The first item gets space on
 * its left edge, and when there are more than 10 thumbnails the last one gets space on its right
 * edge. Every other item gets no offset.
 */
package com.luck.picture.lib;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class EditSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int thumbnailsCount;
    private int space;

    public EditSpacingItemDecoration(int space, int thumbnailsCount) {
        this.space = space;
        this.thumbnailsCount = thumbnailsCount;
    }

    /**
     * With a thumbnail count of 0, only the first item ever receives spacing.
     */
    public EditSpacingItemDecoration(int space) {
        this(space, 0);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A detached view reports position -1, so it falls through to the zero-offset case.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = space;
            outRect.right = 0;
        } else if (thumbnailsCount > 10 && position == thumbnailsCount - 1) {
            outRect.left = 0;
            outRect.right = space;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
