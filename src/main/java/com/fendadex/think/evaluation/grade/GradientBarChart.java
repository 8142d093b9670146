/*
 * Draws a bar chart from report scores by adding one GradientBarItem per entry into an inflated
 * ConstraintLayout, chained left to right, plus a thin grey baseline. setData rebuilds the bars
 * and the baseline and gives each bar the largest maximum score, so all heights share one scale.
 * onLayout then spreads the bars evenly across the measured width and moves every non-bar child
 * down to the height read from the first bar's column view. Margins change only when they differ,
 * because each change requests another layout.
 */
package com.fendadex.think.evaluation.grade;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import com.fendadex.think.evaluation.R;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.bean.ReportDataBean;

import java.util.ArrayList;
import java.util.List;

public class GradientBarChart extends RelativeLayout {
    private Context mContext;
    private ConstraintLayout rootView;
    /**
     * Number of bars; setData sets it to the data size, and the spacing math uses it to split the
     * free width.
     */
    private int mColumnCount = 5;
    /**
     * Height in pixels read once from the first bar's inner view; 0 until that bar has been
     * measured, and used as the top margin for the other children.
     */
    private int columnHeight;
    private IBarDataSet totalBarSet;
    private IBarDataSet scoreStartBarSet;
    private View baseLine;

    /**
     * Bars added by the last setData, kept so the next call can remove them.
     */
    List<GradientBarItem> itemList = new ArrayList<>();

    public GradientBarChart(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Splits the width left over after all bars into two halves per bar. Example: width 1000, bars
     * 100 wide, 5 bars gives (1000 - 500) / 10 = 50.
     */
    private int getHalfColumnPadding(View childView) {
        getPaddingStart();
        return (getMeasuredWidth() - childView.getMeasuredWidth() * mColumnCount) / (mColumnCount * 2);
    }

    /**
     * Largest getMaxScore in the list, starting from 0, so an empty list gives 0.
     */
    private float getMaxmaxScore(List<ReportDataBean.InfoBean> data) {
        float max = 0f;
        for (ReportDataBean.InfoBean datum : data) {
            max = Math.max(max, datum.getMaxScore());
        }
        return max;

    }

    public GradientBarChart(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientBarChart(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        // Added by hand after inflation, so rootView is the one child of this layout and holds
        // every bar.
        rootView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.gradient_bar_chart, this, false);
        addView(rootView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Non-bar children, such as the baseline, take columnHeight as their top margin; bar
        // children take the spacing margin.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            if (!(view instanceof GradientBarItem)) {
                // Set only on a change: setLayoutParams asks for another layout, which ran this again without end.
                if (layoutParams.topMargin != columnHeight) {
                    layoutParams.topMargin = columnHeight;
                    view.setLayoutParams(layoutParams);
                }
                continue;
            }
            int leftMargin = layoutParams.leftMargin;
            // The child at index 0 gets one half padding and every later bar two halves, so in the
            // 50 px example the first bar sits 50 px from the left and each later bar 100 px after
            // the previous one.
            if (i > 0) {
                leftMargin = getHalfColumnPadding(view) * 2;
            } else {
                leftMargin = getHalfColumnPadding(view);
                // Read only while columnHeight is still 0: the second child of the bar's inner
                // RelativeLayout gives the column height.
                if (columnHeight == 0) {
                    RelativeLayout childAt = (RelativeLayout) ((GradientBarItem) view).getChildAt(0);
                    int childCount = childAt.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View childAt1 = childAt.getChildAt(j);
                        if (j == 1) {
                            columnHeight = childAt1.getMeasuredHeight();
                        }
                    }
                }
            }
            if (layoutParams.leftMargin != leftMargin) {
                layoutParams.leftMargin = leftMargin;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //整个项目宽度
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A repeat call removes the bars and baseline added by the previous call and adds new ones
     * for the given data.
     */
    public void setData(List<ReportDataBean.InfoBean> data) {
        // With empty data no bars are added, so onLayout never divides by a zero column count.
        mColumnCount = data.size();
        for (GradientBarItem oldItem : itemList) {
            rootView.removeView(oldItem);
        }
        itemList.clear();
        // The baseline from the previous call, if any, is removed before the new one is added.
        if (baseLine != null) {
            rootView.removeView(baseLine);
        }
        for (int i = 0; i < mColumnCount; i++) {
            GradientBarItem gradientBarItem = new GradientBarItem(mContext);
            gradientBarItem.setId(View.generateViewId());
            itemList.add(gradientBarItem);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each bar is constrained to the right edge of the one before it, so the bars chain
            // from the parent's left edge and the left margin set in onLayout becomes the gap
            // between them.
            if (i > 0) {
                layoutParams.leftToRight = itemList.get(i - 1).getId();
            } else {
                layoutParams.leftToLeft = ConstraintSet.PARENT_ID;
            }
            rootView.addView(gradientBarItem, layoutParams);
            float maxMax = getMaxmaxScore(data);
            ReportDataBean.InfoBean infoBean = data.get(i);
            // The shared maximum must be set together with the data before the bar's first layout,
            // where the bar divides by this value.
            gradientBarItem.setMaxMaxScore(maxMax);
            gradientBarItem.setData(infoBean);
        }
        View view = new View(mContext);
        baseLine = view;
        int parseColor = Color.parseColor("#c1bcba");
        view.setBackgroundColor(parseColor);
        // 3 dp tall and stretched between the parent's left and right edges.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceUtils2.dpToPx(mContext, 3));
        layoutParams.leftToLeft = ConstraintSet.PARENT_ID;
        layoutParams.rightToRight = ConstraintSet.PARENT_ID;
        layoutParams.topToTop = ConstraintSet.PARENT_ID;
        // Starting offset from the top; onLayout replaces it with columnHeight when the chart is
        // laid out.
        layoutParams.topMargin = DeviceUtils2.dpToPx(mContext, 303.55f);
        rootView.addView(view, layoutParams);
    }
}
