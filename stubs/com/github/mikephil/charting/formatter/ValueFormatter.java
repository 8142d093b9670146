// Stand-in for MPAndroidChart (com.github.mikephil.charting, JitPack only, not on Maven Central): turns an axis value into its label (override getAxisLabel).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter implements IAxisValueFormatter {
    public String getAxisLabel(float value, AxisBase axis) { return getFormattedValue(value); }

    public String getFormattedValue(float value) { return String.valueOf(value); }

    @Override
    public int getDecimalDigits() { return 0; }

    @Override
    public String getFormattedValue(float value, AxisBase axis) { return getAxisLabel(value, axis); }
}
