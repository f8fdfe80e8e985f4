// Stand-in for com.xiaopo.flying.widget.SpaceItemDecoration of the flying widgets (not served here).
// Written from its callers (SpaceItemDecoration(space) on lists and grids): the same space on every side of
// each item.
package com.xiaopo.flying.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
