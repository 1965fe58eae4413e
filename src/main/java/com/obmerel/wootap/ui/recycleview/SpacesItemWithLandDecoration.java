package com.obmerel.wootap.ui.recycleview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of space pixels on every side of each item, across as well as down.
 */
public class SpacesItemWithLandDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemWithLandDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
