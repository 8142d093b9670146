/*
 * Adds gaps between the items of a linear list, following its orientation. When a paint is set, it
 * also draws a filled band of the gap's size below each child.
 */
package com.fendadex.obberen.pad.function;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * SpacesItemDecoration
 *
 * description : 间距设置
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	private Paint dividerPaint;
	private int spacing;

	public SpacesItemDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Layout managers that are not LinearLayoutManager (GridLayoutManager is one) are treated
		// as vertical.
		boolean horizontalLayout = false;

		if (parent.getLayoutManager() instanceof LinearLayoutManager) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
			horizontalLayout = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
		}

		// The first item gets a gap only on its trailing side and later items get one on both
		// sides. Adjacent items therefore end up 2 × spacing apart; for example, 8 gives 16 px.
		// The first item's leading edge gets no gap, and the last item's trailing edge gets one
		// spacing.
		if (parent.getChildAdapterPosition(view) == 0) {
			//第一个
			if (horizontalLayout) {
				outRect.right = spacing;
			} else {
				outRect.bottom = spacing;
			}
		} else {
			if (horizontalLayout) {
				outRect.left = outRect.right = spacing;
			} else {
				outRect.top = outRect.bottom = spacing;
			}
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);

		if (dividerPaint == null) return;    // 画笔为空不绘制

		final int mChildCount = parent.getChildCount();
		final int mParentLeft = parent.getPaddingLeft();
		final int mParentRight = parent.getWidth() - parent.getPaddingRight();

		// Skips the last attached child and draws, from each other child's bottom edge, a band of
		// height spacing across the padded width. Because it measures from bottom edges, the bands
		// line up with the vertical layout's gaps.
		for (int i = 0; i < mChildCount - 1; i++) {
			final View view = parent.getChildAt(i);
			c.drawRect(mParentLeft, view.getBottom(), mParentRight, view.getBottom() + spacing, dividerPaint);
		}
	}

}
