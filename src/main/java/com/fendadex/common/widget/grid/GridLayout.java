/*
 * Lays out adapter-created children in rows of a fixed column count. onMeasure walks the children
 * once and measures each at its cell width, or at the full content width for full-span positions.
 * It records each row's first child index, top and bottom in rows. onLayout and onDraw reuse that
 * list, so they rely on onMeasure having run after the last change to children or settings. Gaps
 * between rows come from rowGap, and dividers are filled rectangles drawn inside those gaps.
 */
package com.fendadex.common.widget.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 按列数排列子 View 的网格, 子 View 由 GridAdapter 提供。
 * 行间距 verticalSpace, 设置了分割线颜色时在行间 (以及 horizontalDraw 时在列间) 画分割线。
 */
public class GridLayout extends ViewGroup {

    /** 某个位置是否独占一整行 */
    public interface SpanFullLookup {
        boolean isSpanFull(int position);
    }

    private GridAdapter adapter;
    private int columns = 1;
    private int verticalSpace;
    /** 行间分割线起点的缩进 */
    private int dividerSkip;
    /**
     * When true, the divider below the last row is not drawn.
     */
    private boolean skipEndDividerDraw;
    /**
     * When true, 1 px vertical lines are drawn between the cells of each row.
     */
    private boolean horizontalDraw;
    private SpanFullLookup spanFullLookup;
    private final Paint dividerPaint = new Paint();
    /**
     * Set by the first divider color call and never cleared; it also raises the row gap to at
     * least 1 px.
     */
    private boolean drawDivider;
    /** 每行的 [起始子 View 下标, 顶部, 底部] */
    private final List<int[]> rows = new ArrayList<>();

    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    public void setAdapter(GridAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setObserver(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            // The adapter calls populate through this observer on notifyDataSetChanged; the
            // previous adapter was detached first, so it can no longer rebuild this layout.
            adapter.setObserver(this::populate);
        }
        populate();
    }

    public GridAdapter getAdapter() {
        return adapter;
    }

    private void populate() {
        // Every child is dropped and recreated, so views are never reused between updates, and
        // null views from the adapter are skipped.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, this);
            if (child != null) {
                addView(child);
            }
        }
    }

    public void setGridColumns(int columns) {
        // Values below 1 become 1, so the cellWidth division never divides by zero.
        this.columns = Math.max(1, columns);
        requestLayout();
    }

    public void setGridVerticalSpace(int space) {
        this.verticalSpace = space;
        requestLayout();
    }

    public void setGridVerticalSpaceAndSkip(int space, int skip) {
        this.verticalSpace = space;
        this.dividerSkip = skip;
        requestLayout();
    }

    public void setGridVerticalDividerColor(int color) {
        dividerPaint.setColor(color);
        drawDivider = true;
        invalidate();
    }

    public void setSkipEndDividerDraw(boolean skip) {
        this.skipEndDividerDraw = skip;
        invalidate();
    }

    public void setHorizontalDraw(boolean horizontalDraw) {
        this.horizontalDraw = horizontalDraw;
        invalidate();
    }

    public void setSpanFullLookup(SpanFullLookup lookup) {
        this.spanFullLookup = lookup;
        requestLayout();
    }

    private boolean isSpanFull(int position) {
        return spanFullLookup != null && spanFullLookup.isSpanFull(position);
    }

    /** 行间距, 只画分割线时至少 1px */
    private int rowGap() {
        // Example: verticalSpace 0 with a divider color set gives 1 px gaps, so the divider is
        // visible; without a color the gap stays 0.
        return drawDivider ? Math.max(1, verticalSpace) : verticalSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // Integer division can leave up to columns - 1 pixels unused on the right; for example,
        // 100 px over 3 columns gives 33 px cells.
        int cellWidth = contentWidth / columns;
        rows.clear();
        int top = getPaddingTop();
        int count = getChildCount();
        int i = 0;
        while (i < count) {
            int start = i;
            int rowHeight = 0;
            int col = 0;
            while (i < count && col < columns) {
                boolean full = isSpanFull(i);
                // A full-span item never shares a row: if earlier items already occupy this row,
                // the row ends here and the item starts the next one.
                if (full && col > 0) {
                    break;
                }
                View child = getChildAt(i);
                int w = full ? contentWidth : cellWidth;
                if (child.getVisibility() != GONE) {
                    LayoutParams lp = child.getLayoutParams();
                    // A child with a fixed positive height gets exactly that height; match_parent
                    // and wrap_content are negative constants, so those children are measured
                    // unconstrained and report their natural height.
                    int childHeightSpec = lp != null && lp.height > 0
                            ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), childHeightSpec);
                    // A gone child adds no height but still takes up a column.
                    rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                }
                i++;
                // Setting col to columns closes the row right after a full-span item.
                col = full ? columns : col + 1;
            }
            if (!rows.isEmpty()) {
                // The gap goes only between rows, never before the first row.
                top += rowGap();
            }
            // With zero padding, three columns, row heights 40 and 50 and a gap of 8, the entries
            // are {0, 0, 40} and {3, 48, 98}.
            rows.add(new int[]{start, top, top + rowHeight});
            top += rowHeight;
        }
        int height = top + getPaddingBottom();
        // resolveSize keeps the computed height unless the parent's spec caps it or fixes it.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int cellWidth = contentWidth / columns;
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            int[] row = rows.get(rowIndex);
            // A row's children end where the next row starts, and the last row ends at the child
            // count.
            int end = rowIndex + 1 < rows.size() ? rows.get(rowIndex + 1)[0] : getChildCount();
            int left = getPaddingLeft();
            for (int i = row[0]; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    // Children are placed at their measured size from the row's top, so shorter
                    // children align to the top of the row.
                    child.layout(left, row[1], left + child.getMeasuredWidth(), row[1] + child.getMeasuredHeight());
                }
                // left advances even past gone children, which leaves their cells empty.
                left += isSpanFull(i) ? contentWidth : cellWidth;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawDivider) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int gap = rowGap();
        int lastRow = rows.size() - 1;
        for (int rowIndex = 0; rowIndex <= lastRow; rowIndex++) {
            int[] row = rows.get(rowIndex);
            // Each divider sits in the gap below its row; the last row's divider is drawn only
            // when it is not skipped and still fits inside the view's height, as when a fixed
            // height leaves room below the content.
            if (rowIndex < lastRow || (!skipEndDividerDraw && row[2] + gap <= getHeight())) {
                // dividerSkip indents only the left end of the line.
                canvas.drawRect(left + dividerSkip, row[2], right, row[2] + gap, dividerPaint);
            }
            if (horizontalDraw && columns > 1) {
                int cellWidth = (right - left) / columns;
                int end = rowIndex < lastRow ? rows.get(rowIndex + 1)[0] : getChildCount();
                // Lines go only between cells that this row actually holds, so a short last row
                // draws fewer lines and a full-span row, holding one child, draws none.
                int cells = end - row[0];
                for (int c = 1; c < cells; c++) {
                    int x = left + c * cellWidth;
                    canvas.drawRect(x, row[1], x + 1, row[2], dividerPaint);
                }
            }
        }
    }
}
