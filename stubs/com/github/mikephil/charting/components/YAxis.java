// Stand-in for MPAndroidChart (com.github.mikephil.charting, JitPack only, not on Maven Central): a value axis; space top is the percent added above the highest value.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    protected float mSpaceTop = 10f;

    public void setSpaceTop(float percent) { mSpaceTop = percent; }
    public float getSpaceTop() { return mSpaceTop; }
}
