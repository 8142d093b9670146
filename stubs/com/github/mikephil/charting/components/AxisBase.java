// Stand-in for MPAndroidChart (com.github.mikephil.charting, JitPack only, not on Maven Central): an axis: range, labels, grid and line style.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected Float mAxisMinimum, mAxisMaximum;
    protected float mGranularity = 1f, mGridLineWidth = 1f, mAxisLineWidth = 1f;
    /**
     * The force flag of setLabelCount, centered labels, space min and the axis line width are
     * stored, but this stub's chart never reads them, while the library applies each one.
     */
    protected boolean mGranularityEnabled, mDrawGridLines = true, mDrawAxisLine = true, mForceLabels, mCenterAxisLabels;
    protected float mSpaceMin;
    protected int mLabelCount = 6, mGridColor = Color.GRAY, mAxisLineColor = Color.GRAY;
    protected IAxisValueFormatter mValueFormatter;

    public void setAxisMinimum(float min) { mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mAxisMaximum = max; }
    public void setGranularity(float granularity) { mGranularity = granularity; mGranularityEnabled = true; }
    public float getGranularity() { return mGranularity; }
    public float getSpaceMin() { return mSpaceMin; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public void setCenterAxisLabels(boolean enabled) { mCenterAxisLabels = enabled; }
    public void setSpaceMin(float space) { mSpaceMin = space; }
    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }
    public void setGridColor(int color) { mGridColor = color; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public void setLabelCount(int count, boolean force) { mLabelCount = Math.max(2, Math.min(25, count)); mForceLabels = force; }
    public void setValueFormatter(IAxisValueFormatter formatter) { mValueFormatter = formatter; }

    public boolean isAxisMinCustom() { return mAxisMinimum != null; }
    public boolean isAxisMaxCustom() { return mAxisMaximum != null; }
    public float getAxisMinimum() { return mAxisMinimum != null ? mAxisMinimum : 0f; }
    public float getAxisMaximum() { return mAxisMaximum != null ? mAxisMaximum : 0f; }
    public boolean isGranularityEnabled() { return mGranularityEnabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public float getGridLineWidth() { return mGridLineWidth; }
    public int getGridColor() { return mGridColor; }
    public int getAxisLineColor() { return mAxisLineColor; }
    public int getLabelCount() { return mLabelCount; }

    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) return mValueFormatter.getFormattedValue(value, this);
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
