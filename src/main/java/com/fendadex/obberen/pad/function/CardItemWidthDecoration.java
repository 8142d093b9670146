/*
 * Gives each item in a horizontal linear list the same left offset, sized so that three items and
 * four gaps fill the list's width.
 */
package com.fendadex.obberen.pad.function;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向列表中按每屏三个卡片计算左侧间距
 */
public class CardItemWidthDecoration extends RecyclerView.ItemDecoration {

	private int spacing;

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutManager manager = parent.getLayoutManager();
		if (manager instanceof LinearLayoutManager) {
			LinearLayoutManager lm = (LinearLayoutManager) manager;
			int orientation = lm.getOrientation();
			if (orientation == LinearLayoutManager.HORIZONTAL) {
				int totalWidth = parent.getMeasuredWidth();
				int itemWidth = view.getMeasuredWidth();
				if (itemWidth > 0 && spacing == 0) {
					// For example, a 1000 px list with 220 px items gives (1000 - 660) / 4 = 85
					// px. The value is computed once and cached in the field. It is negative when
					// three items are wider than the list.
					spacing = (totalWidth - itemWidth * 3) / 4;
				}
			}
		}

		// Offsets stay untouched until a spacing has been computed, which requires a horizontal
		// layout and a measured item.
		if (spacing != 0) {
			outRect.left = spacing;
		}
	}
}
