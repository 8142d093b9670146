// Stand-in for MPAndroidChart (com.github.mikephil.charting, JitPack only, not on Maven Central): entries of one series with their color and value-label style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one series' entries, label, color and value-label settings, and turns a null entry list
 * into an empty one. Unlike MPAndroidChart, it computes no minimum or maximum of the entries.
 */
public abstract class DataSet<T> {
    protected final List<T> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255), mValueTextColor = Color.BLACK;
    private boolean mDrawValues = true;

    public DataSet(List<T> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<>();
        mLabel = label;
    }

    public String getLabel() { return mLabel; }
    public int getEntryCount() { return mEntries.size(); }
    public T getEntryForIndex(int index) { return mEntries.get(index); }
    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public int getValueTextColor() { return mValueTextColor; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public boolean isDrawValuesEnabled() { return mDrawValues; }
}
