// Stand-in for MPAndroidChart (com.github.mikephil.charting, JitPack only, not on Maven Central): a series of bars as the chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    String getLabel();
    int getEntryCount();
    BarEntry getEntryForIndex(int index);
    int getColor();
    int getValueTextColor();
    boolean isDrawValuesEnabled();
}
