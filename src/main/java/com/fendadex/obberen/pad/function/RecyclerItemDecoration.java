/*
 * Splits horizontal gaps by column. The first column gets the edge gap on its left and half the
 * item gap on its right, the last column the mirror image, and middle columns half the item gap on
 * both sides.
 */
package com.fendadex.obberen.pad.function;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
	private int edgeSpacing;
	private int itemSpacing;
	private int spanCount;

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int itemCount = parent.getChildCount();

		// Nothing is set while spanCount is 0 or no children are attached.
		if (itemCount > 0 && spanCount > 0) {
			if (position % spanCount == 0) {  //第一列
				outRect.left = edgeSpacing;
				// For example, an itemSpacing of 10 gives 5 px on each side, so neighbours end up
				// 10 px apart. Odd values lose a pixel to integer division. With spanCount 1 this
				// branch wins, so the right side gets half the item gap rather than the edge gap.
				outRect.right = itemSpacing / 2;
			} else if (position % spanCount == spanCount - 1) {  //最后一列
				outRect.left = itemSpacing / 2;
				outRect.right = edgeSpacing;
			} else {  //中间列
				outRect.left = itemSpacing / 2;
				outRect.right = itemSpacing / 2;
			}
		}
	}
}
