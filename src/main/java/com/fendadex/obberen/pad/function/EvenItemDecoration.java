/*
 * Sets grid item offsets by column. The first column gets only a right gap, the last column only a
 * left gap, and middle columns both. Every item gets the same top and bottom gap.
 */
package com.fendadex.obberen.pad.function;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * description:  item等分间距
 */
public class EvenItemDecoration extends RecyclerView.ItemDecoration {
	private final int spaceLeft;
	private final int spaceTop;
	private final int spaceRight;
	private final int spaceBottom;

	public EvenItemDecoration(int left, int top, int right, int bottom) {
		this.spaceLeft = left;
		this.spaceTop = top;
		this.spaceRight = right;
		this.spaceBottom = bottom;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		RecyclerView.LayoutManager lManager = parent.getLayoutManager();
		if (lManager != null) {
			// The cast assumes a GridLayoutManager; any other layout manager throws
			// ClassCastException.
			int spanCount = ((GridLayoutManager) lManager).getSpanCount();

			// This is the column index. For example, with spanCount 3, position 7 is column 1, a
			// middle column. A view with no adapter position (-1) also lands in the middle branch.
			// With spanCount 1 every item is column 0, so it gets only the right gap.
			int position = parent.getChildAdapterPosition(view) % spanCount;
			if (position == 0) {
				//第一列的item只需设置右边
				outRect.left = 0;
				outRect.right = spaceRight;
			} else if (position == spanCount - 1) {
				//最后一列的item只需设置左边
				outRect.left = spaceLeft;
				outRect.right = 0;
			} else {
				//中间列的item左右都需要设置
				outRect.left = spaceLeft;
				outRect.right = spaceRight;
			}
			outRect.top = spaceTop;
			outRect.bottom = spaceBottom;
		}
	}
}
