/*
 * Plain data holder for one radar point: a label as a SpannableString, a value, a maximum, and a
 * span range marking part of the label for styling.
 */
package com.fendadex.common.widget.chart;

import android.text.SpannableString;

/**
 * 雷达图上的一个数据点: 标签文字 (可加样式的区间为 [spanStart, spanEnd)), 数值和满分
 */
public class RadarItem {

    public SpannableString text;
    public float value;
    public float maxValue;
    /** 1: 样式区间用强调色, 其他: 普通文字色 */
    public int type = 1;
    public int status;

    private int spanStart;
    private int spanEnd;

    public RadarItem(String text, float value, float maxValue) {
        this.text = new SpannableString(text);
        this.value = value;
        this.maxValue = maxValue;
        // By default the span covers the whole label; for example, a four-letter label gives [0,
        // 4).
        this.spanEnd = text.length();
    }

    public int getSpanStart() {
        return spanStart;
    }

    public void setSpanStart(int spanStart) {
        // A negative start is clamped to 0, while the end is stored as given.
        this.spanStart = Math.max(0, spanStart);
    }

    public int getSpanEnd() {
        return spanEnd;
    }

    public void setSpanEnd(int spanEnd) {
        this.spanEnd = spanEnd;
    }

    public void setMode(int mode) {
        this.type = mode;
    }

    /** 样式区间为整个名称 */
    public void setNameLength(int length) {
        this.spanStart = 0;
        // Unlike setSpanStart, this method does no clamping.
        this.spanEnd = length;
    }
}
