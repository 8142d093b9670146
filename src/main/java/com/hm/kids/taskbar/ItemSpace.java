package com.hm.kids.taskbar;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the vertical taskbar list: space between two nodes, and edge before the first and
 * after the last node so they can be scrolled clear of the window edges.
 */
public class ItemSpace extends RecyclerView.ItemDecoration {

    private final int space;
    private final int edge;

    public ItemSpace(int space, int edge) {
        this.space = space;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.top = position == 0 ? edge : 0;
        outRect.bottom = position == count - 1 ? edge : space;
    }
}
