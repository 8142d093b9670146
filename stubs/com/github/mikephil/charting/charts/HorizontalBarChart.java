// Stand-in for MPAndroidChart (JitPack only, not on Maven Central): the bar chart with bars growing
// from the left.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) { super(context); }

    public HorizontalBarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected boolean isHorizontal() { return true; }
}
