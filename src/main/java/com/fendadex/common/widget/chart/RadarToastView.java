/*
 * Text view that shows a name followed by a score and makes itself visible when it is given data.
 */
package com.fendadex.common.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 雷达图选中点的提示: 显示名称和分数
 */
public class RadarToastView extends AppCompatTextView {

    public RadarToastView(Context context) {
        super(context);
    }

    public RadarToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String name, float value) {
        // Whole values print without a decimal part, so 90.0 shows as "90" while 87.5 stays
        // "87.5".
        String score = value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
        setText(name + " " + score);
        setVisibility(VISIBLE);
    }
}
