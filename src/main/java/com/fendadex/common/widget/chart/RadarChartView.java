/*
 * Subclass of KlzzRadarChartView that only forwards the two constructors and adds no behaviour of
 * its own.
 */
package com.fendadex.common.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 雷达图, 同 KlzzRadarChartView
 */
public class RadarChartView extends KlzzRadarChartView {

    public RadarChartView(Context context) {
        super(context);
    }

    public RadarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
