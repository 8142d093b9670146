// Stand-in for MPAndroidChart (com.github.mikephil.charting, JitPack only, not on Maven Central): a View
// that draws the BarData's bars with Canvas, with x labels from the axis formatter, the left axis
// labels and grid lines, the extra offsets, and a grow-in animation.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * This stub's onDraw draws only the bars, the left axis and the x labels, so the description,
 * legend and right axis it hands out are never drawn, while the library draws all three by
 * default.
 */
public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean touchEnabled = true, drawBarShadow, pinchZoom, drawGridBackground, fitBars;
    private float extraLeft, extraTop, extraRight, extraBottom, phase = 1f;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /** Bars grow from the left axis instead of the bottom. */
    protected boolean isHorizontal() { return false; }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setData(BarData data) { this.data = data; invalidate(); }
    public BarData getBarData() { return data; }
    public BarData getData() { return data; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    /**
     * Bar shadow, pinch zoom and grid background are only stored here and never used; the library
     * draws a shadow behind each bar, fills the grid background and allows pinch zooming when
     * these are on.
     */
    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setFitBars(boolean enabled) { fitBars = enabled; invalidate(); }
    /**
     * Extra offsets are used as raw pixels in this stub, while the library takes them in dp and
     * converts them.
     */
    public void setExtraLeftOffset(float offset) { extraLeft = offset; }
    public void setExtraTopOffset(float offset) { extraTop = offset; }
    public void setExtraRightOffset(float offset) { extraRight = offset; }
    public void setExtraBottomOffset(float offset) { extraBottom = offset; }

    /**
     * With no data set, this stub just redraws, while the library throws a RuntimeException asking
     * for data before grouping.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (data != null) data.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    /**
     * This grows the bar values just as animateY does, while the library's animateX animates the x
     * phase instead.
     */
    public void animateX(int durationMillis) { animatePhase(durationMillis); }

    public void animateY(int durationMillis) { animatePhase(durationMillis); }

    private void animatePhase(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> { phase = (float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { return touchEnabled && super.onTouchEvent(event); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty chart stays blank here, while the library draws its no-data text.
        if (data == null || data.getDataSetCount() == 0) return;
        float barWidth = data.getBarWidth(), minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f, minY = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX()); maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY()); minY = Math.min(minY, e.getY());
            }
        }
        if (minX > maxX) return;
        // The x range always gets half a bar width on each side, whether or not setFitBars was
        // called; the library adds that padding only when fit bars is on.
        float xFrom = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : minX - barWidth / 2f;
        float xTo = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : maxX + barWidth / 2f;
        float yFrom = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : minY;
        float yTo = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : maxY * (1f + axisLeft.getSpaceTop() / 100f);
        if (yTo <= yFrom) yTo = yFrom + 1f;
        if (xTo <= xFrom) xTo = xFrom + 1f;
        float label = Math.max(xAxis.getTextSize(), axisLeft.getTextSize()) * 1.5f;
        RectF area = new RectF(getPaddingLeft() + extraLeft + (axisLeft.isEnabled() ? label * 2 : 0), getPaddingTop() + extraTop,
                getWidth() - getPaddingRight() - extraRight, getHeight() - getPaddingBottom() - extraBottom - (xAxis.isEnabled() ? label : 0));
        if (area.width() <= 0 || area.height() <= 0) return;
        boolean horizontal = isHorizontal();
        // value axis: grid lines and labels
        int steps = Math.max(1, axisLeft.getLabelCount() - 1);
        paint.setTextSize(axisLeft.getTextSize());
        for (int i = 0; i <= steps; i++) {
            float v = yFrom + (yTo - yFrom) * i / steps;
            float pos = horizontal ? area.left + area.width() * i / steps : area.bottom - area.height() * i / steps;
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getGridColor()); paint.setStrokeWidth(axisLeft.getGridLineWidth());
                if (horizontal) canvas.drawLine(pos, area.top, pos, area.bottom, paint); else canvas.drawLine(area.left, pos, area.right, pos, paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                if (horizontal) canvas.drawText(axisLeft.getFormattedLabel(v), pos, area.bottom + label, paint);
                else canvas.drawText(axisLeft.getFormattedLabel(v), getPaddingLeft() + extraLeft, pos, paint);
            }
        }
        // bars
        paint.setStrokeWidth(0);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x0 = (e.getX() - barWidth / 2f - xFrom) / (xTo - xFrom), x1 = (e.getX() + barWidth / 2f - xFrom) / (xTo - xFrom);
                float y0 = (Math.max(yFrom, 0f) - yFrom) / (yTo - yFrom), y1 = (e.getY() * phase - yFrom) / (yTo - yFrom);
                RectF bar = horizontal
                        ? new RectF(area.left + area.width() * Math.min(y0, y1), area.bottom - area.height() * x1, area.left + area.width() * Math.max(y0, y1), area.bottom - area.height() * x0)
                        : new RectF(area.left + area.width() * x0, area.bottom - area.height() * Math.max(y0, y1), area.left + area.width() * x1, area.bottom - area.height() * Math.min(y0, y1));
                paint.setColor(set.getColor());
                canvas.drawRect(bar, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(xAxis.getTextSize());
                    String text = e.getY() == (long) e.getY() ? String.valueOf((long) e.getY()) : String.valueOf(e.getY());
                    canvas.drawText(text, horizontal ? bar.right + 4 : bar.left, horizontal ? bar.centerY() : bar.top - 4, paint);
                }
            }
        }
        // category axis labels, one per step: as the library, the range over the label count rounded to one
        // significant digit (above 5 to the next power of ten), never finer than an enabled granularity
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize());
            double interval = roundToSignificant((xTo - xFrom) / xAxis.getLabelCount());
            if (xAxis.isGranularityEnabled()) interval = Math.max(interval, xAxis.getGranularity());
            double magnitude = roundToSignificant(Math.pow(10, (int) Math.log10(interval)));
            if ((int) (interval / magnitude) > 5 && Math.floor(10 * magnitude) != 0) interval = Math.floor(10 * magnitude);
            float step = Math.max((float) interval, 1e-3f);
            for (float v = (float) Math.ceil(xFrom / step) * step; v <= xTo; v += step) {
                String text = xAxis.getFormattedLabel(v);
                float f = (v - xFrom) / (xTo - xFrom);
                if (horizontal) canvas.drawText(text, getPaddingLeft() + extraLeft, area.bottom - area.height() * f, paint);
                else canvas.drawText(text, area.left + area.width() * f - paint.measureText(text) / 2f, area.bottom + label, paint);
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setColor(xAxis.getAxisLineColor());
                if (horizontal) canvas.drawLine(area.left, area.top, area.left, area.bottom, paint); else canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
            }
        }
    }

    /** The number rounded to one significant digit (8.3 to 8, 0.76 to 0.8); 0 for 0 or not a number. */
    private static double roundToSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0) return 0;
        double magnitude = Math.pow(10, 1 - (int) Math.ceil(Math.log10(Math.abs(number))));
        return Math.round(number * magnitude) / magnitude;
    }
}
