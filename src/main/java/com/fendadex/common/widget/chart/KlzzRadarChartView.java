/*
 * Draws a radar chart: a filled background disc, mFloorCount concentric rings, one spoke per item,
 * a label at each spoke's end, and a closed translucent polygon with a dot at each item's value.
 * setDataList stores the items and builds one centered StaticLayout per label, applying the span
 * colors and any spans from setSpanList, so setSpanList has to be called first for its spans to
 * appear. onSizeChanged sets the center and radius that onDraw and its helpers read, and each draw
 * rebuilds the data path and dotList. A touch near a recorded dot sets clickIndex, and the
 * following up event passes that item to the RadarToastView given through setToastView.
 */
package com.fendadex.common.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.fendadex.obberen.core.R;
import com.fendadex.common.util.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

public class KlzzRadarChartView extends View {

    private static final String TAG = "RadarChartView";


    /**
     * 每一层的层数
     */
    private int mFloorCount;
    /**
     * 主外边的轴线
     */
    private Paint mPaint;
    /**
     * Fills the data dots; its color follows setRadarLineColor and its default fill style makes
     * them solid.
     */
    private Paint mLinePaint;
    /**
     * 文本画笔
     */
    private TextPaint mTextPaint;
    /**
     * 轴线的绘制路径
     */
    private Path mAxisPath;
    /**
     * Data polygon, reset at item 0 and extended in drawArea on every draw, then closed and
     * painted after the outer ring.
     */
    private Path mRadarLinePath;
    /**
     * 坐标点
     */
    private List<RadarItem> mList;

    /**
     * One label layout per item, in the same order as mList; drawChartEntry reads it by item
     * index, so it has to be rebuilt whenever the list changes, which setDataList does.
     */
    private List<StaticLayout> mLayouts;

    /**
     * 坐标点最大值
     */
    private float mMaxAxis;
    private float mMinAxis;

    /**
     * Center and radius are set in onSizeChanged; draws before the first layout see zeros.
     */
    private int mCenterXo;
    private int mCenterYo;

    /**
     * 最大范围半径
     */
    private int mRadius;

    /**
     * 周边的颜色 默认 #AADEF8FC
     */
    private int mAreaColor;

    private boolean mAreaFill;

    /**
     * 背景颜色
     */
    private int mBgColor;

    /**
     * 轴颜色 默认 #828282
     */
    private int mAxisColor;

    /**
     * 文本颜色
     */
    private int mTextColor;

    /**
     * Color for the span range of items whose type is 1; without the attribute it equals
     * mTextColor.
     */
    private int mTextSpanColor;

    /**
     * 字体大小
     */
    private int mTextSize;

    private int mLineColor;

    private boolean mLineFill;

    /**
     * Scratch rectangle shared by getFontDistance and drawChartEntry; every call overwrites it.
     */
    private Rect mRect;

    /**
     * Created on first use and holds the bounds of a label's second line.
     */
    private Rect mDistanceRect;

    private List<ParcelableSpan> mSpanList;

    private Context mContext;

    /**
     * Receives the tapped item on touch up, so setToastView has to run before the user taps.
     */
    private RadarToastView mRadarToast;

    public KlzzRadarChartView(Context context) {
        this(context, null);
    }

    public KlzzRadarChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before initData because the paints are built from mTextSize, mTextColor
     * and mLineColor.
     */
    public KlzzRadarChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
        initData();
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RadarChartView, defStyleAttr, 0);
        mFloorCount = ta.getInt(R.styleable.RadarChartView_radarFloorCount, 5);
        mMaxAxis = ta.getFloat(R.styleable.RadarChartView_radarMaxAxis, 100);
        mMinAxis = ta.getFloat(R.styleable.RadarChartView_radarMinAxis, 100);
        mBgColor = ta.getColor(R.styleable.RadarChartView_radarBgColor, Color.parseColor("#F8F8F8"));
        mAxisColor = ta.getColor(R.styleable.RadarChartView_radarAxisColor, Color.parseColor("#828282"));
        mAreaColor = ta.getColor(R.styleable.RadarChartView_radarAreaColor, Color.parseColor("#AADEF8FC"));
        mLineColor = ta.getColor(R.styleable.RadarChartView_radarLineColor, Color.parseColor("#5CDBF3"));
        mTextColor = ta.getColor(R.styleable.RadarChartView_radarTextColor, Color.parseColor("#666666"));
        // Falls back to mTextColor, so it has to be read after that value.
        mTextSpanColor = ta.getColor(R.styleable.RadarChartView_radarTextSpanColor, mTextColor);
        mTextSize = ta.getDimensionPixelSize(R.styleable.RadarChartView_radarTextSize, DeviceUtils2.dpToPx(mContext, 12));
        mAreaFill = ta.getBoolean(R.styleable.RadarChartView_radarAreaFill, true);
        mLineFill = ta.getBoolean(R.styleable.RadarChartView_radarLineFill, false);
        ta.recycle();
    }

    private void initData() {
        mRect = new Rect();
        mAxisPath = new Path();
        mRadarLinePath = new Path();
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setFakeBoldText(true);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(mLineColor);
        mLinePaint.setStrokeWidth(DeviceUtils2.dpToPx(mContext, 4));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thisWMode = MeasureSpec.getMode(widthMeasureSpec);
        int thisWidth = MeasureSpec.getSize(widthMeasureSpec);
        int thisHMode = MeasureSpec.getMode(heightMeasureSpec);
        int thisHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d("chartdebug", "-----wMode:" + thisWMode + ",width:" + thisWidth + ",hMode" + thisHMode + ",height:" + thisHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both spec sizes are used as given, so wrap_content takes the full size the parent
        // offers; an unspecified height takes the width instead. This replaces the result of
        // super.onMeasure.
        setMeasuredDimension(thisWidth, thisHMode == MeasureSpec.UNSPECIFIED ? thisWidth : thisHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 600x400 view gives radius 200 and center (300, 200), so the chart fits the shorter
        // side.
        mRadius = (Math.min(w, h)) >> 1;// 需要的半径
        mCenterXo = w >> 1;
        mCenterYo = h >> 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than three rings or no items leaves the view blank.
        if (mList == null || mFloorCount < 3 || mList.size() == 0) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Conditions cannot be met, cannot be drawn!!!!");
            }
            return;
        }
        // 绘制背景
        mPaint.setColor(mBgColor);
        // Subtracting the first label's width plus height leaves room for labels outside the disc;
        // with mRadius 300 and a distance of 50, the disc has radius 250.
        int realRadius = mRadius - getFontDistance(mList.get(0).text.toString());
        mPaint.setStyle(Paint.Style.FILL);
        Log.d("chartdebug", "---mRadiusd:" + mRadius + ",realRadius:" + realRadius);
        canvas.drawCircle(mCenterXo, mCenterYo, realRadius, mPaint);

        // 计算每层的半径
        drawCircleAndEntry(canvas, mList.size());
    }

    /**
     * Measures a label as its bounds width plus height, used both as the margin around the chart
     * and as the label layout width. For text with a line break only the first two lines are
     * measured and the larger sum wins, for example 60x14 and 40x14 give 74.
     */
    private int getFontDistance(String text) {
        mRect.setEmpty();
        if (text.contains("\n")) {
            if (mDistanceRect == null) mDistanceRect = new Rect();
            mDistanceRect.setEmpty();
            String[] texts = text.split("\n");
            mTextPaint.getTextBounds(texts[0], 0, texts[0].length(), mRect);
            mTextPaint.getTextBounds(texts[1], 0, texts[1].length(), mDistanceRect);
            return Math.max(mRect.width() + mRect.height(), mDistanceRect.width() + mDistanceRect.height());
        }
        mTextPaint.getTextBounds(text, 0, text.length(), mRect);
        return mRect.width() + mRect.height();
    }

    /**
     * 绘制
     *
     * @param canvas 画布
     */
    private void drawCircleAndEntry(Canvas canvas, int circleNum) {
        // Uses the same first-item margin as onDraw, so the outer ring meets the edge of the
        // background disc.
        int fontD = getFontDistance(mList.get(0).text.toString());
        Log.d("chartdebug", "---getFontDistance:" + fontD);
        // Integer step between rings: (300 - 50) / 5 gives rings at 50, 100, 150, 200 and 250; any
        // remainder leaves a thin band of background outside the last ring.
        int radius = (mRadius - fontD)/ mFloorCount;
        double perAngle = 2 * Math.PI / circleNum;
        for (int i = 0; i < mFloorCount; i++) {
            int dis = radius * (i + 1);
            mAxisPath.reset();
            for (int j = 0; j < circleNum; j++) {
                // Subtracting a quarter turn puts item 0 straight up, and because screen y grows
                // downward the items run clockwise; with five items they sit 72 degrees apart.
                double angle = j * perAngle - Math.PI / 2;
                float X = (float) (dis * Math.cos(angle) + mCenterXo);
                float Y = (float) (dis * Math.sin(angle) + mCenterYo);

                // 绘制刻度轴线
                // 绘制连接线条 绘制字体 绘制层
                if (i == mFloorCount - 1) {
                    // Spokes are drawn only on the last ring, before this pass restyles mPaint, so
                    // they use the axis color, stroke style and 2dp width set at the end of the
                    // previous ring; the three-ring minimum guarantees such a pass exists.
                    canvas.drawLine(mCenterXo, mCenterYo, X, Y, mPaint);
                    drawChartEntry(canvas, j, X, Y, circleNum);
                    drawArea(j, angle, dis, canvas);
                }
                // 绘制坐标
                if (j == 0) {
                    mAxisPath.moveTo(X, Y);
                    mAxisPath.setLastPoint(X, Y);
                } else {
                    mAxisPath.lineTo(X, Y);
                }
            }
            mAxisPath.close();
            mPaint.setColor(mAxisColor);
            mPaint.setStrokeWidth(DeviceUtils2.dpToPx(mContext, 2));
            mPaint.setStyle(Paint.Style.STROKE);
            // Each ring is drawn as a circle through that ring's points.
            canvas.drawCircle(mCenterXo, mCenterYo, dis, mPaint);
            if (i == mFloorCount - 1) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mAreaColor);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mLineColor);
                mRadarLinePath.close();
                // The finished data polygon is stroked 4dp wide in the line color, filled with a
                // translucent color, and then gets a 6dp dot at each recorded point.
                mPaint.setStrokeWidth(DeviceUtils2.dpToPx(mContext, 4));
                canvas.drawPath(mRadarLinePath, mPaint);

                Paint mTempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mTempPaint.setColor(Color.parseColor("#33CABAFA"));
                mTempPaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(mRadarLinePath, mTempPaint);
                for (Pair<Float, Float> floatFloatPair : dotList) {
                    canvas.drawCircle(floatFloatPair.first, floatFloatPair.second, DeviceUtils2.dpToPx(mContext, 6), mLinePaint);
                }
            }
        }
    }

    List<Pair<Float, Float>> dotList = new ArrayList<>();

    /**
     * 将数据点加入雷达区域路径
     *
     * @param index  数据点的索引
     * @param angle  角度
     * @param dis    最外层的半径
     * @param canvas 画布（未使用）
     */
    private void drawArea(int index, double angle, int dis, Canvas canvas) {
        RadarItem radarItem = mList.get(index);
        // Each point is scaled by its own item's maxValue against the outer ring radius: a value
        // of 60 out of 100 on a 250px ring lands 150px from the center.
        double r = (dis * radarItem.value / radarItem.maxValue);
        float x = (float) (mCenterXo + r * Math.cos(angle));
        float y = (float) (mCenterYo + r * Math.sin(angle));
        if (index == 0) {
            mRadarLinePath.reset();
            dotList.clear();
            mRadarLinePath.moveTo(x, y);
            mRadarLinePath.setLastPoint(x, y);
        } else {
            mRadarLinePath.lineTo(x, y);
        }
        // The list is cleared at the first item, so it holds one point per item from the latest
        // draw. Hit testing uses the positions recorded in that draw.
        if (dotList.size() < mList.size()) {
            dotList.add(new Pair<>(x, y));
        }
    }

    private int clickIndex = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // Consuming a down near a dot keeps the gesture coming to this view, so the
                // matching up event arrives here.
                if (isNearDots(event.getX(), event.getY())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // clickIndex is changed only by isNearDots, so an up event shows the most recently
                // hit item.
                if (clickIndex < mList.size()) {
                    refreshToastView(mList.get(clickIndex));
                }
                return true;
            default:
        }
        return super.onTouchEvent(event);
    }

    private boolean isNearDots(float x, float y) {
        for (Pair<Float, Float> floatFloatPair : dotList) {
            // Hit area is a square reaching 10dp on each side of a dot's center.
            if (Math.abs(floatFloatPair.first - x) < DeviceUtils2.dpToPx(mContext, 10)
                    && Math.abs(floatFloatPair.second - y) < DeviceUtils2.dpToPx(mContext, 10)) {
                // Pair compares by value, so when two dots share a position the first one's index
                // is taken.
                clickIndex = dotList.indexOf(floatFloatPair);
                return true;
            }
        }
        return false;
    }

    private void drawChartEntry(Canvas canvas, int index, float x, float y, int circleNum) {
        RadarItem radarItem = mList.get(index);
        StaticLayout rectF = mLayouts.get(index);
        int width = rectF.getWidth();
        mTextPaint.getTextBounds(radarItem.text.toString(), 0, radarItem.text.length(), mRect);
        // A label at the center line is centered on its point; a label on the left ends at the
        // point and one on the right starts there, and side labels that are not at the bottom get
        // an extra gap of a quarter of the text height.
        if (x == mCenterXo) {
            // 居中
            x -= width >> 1;
        } else if (x < mCenterXo) {
            // 左侧
            x = isBottom(index, circleNum) ? x - (float) width : x - (float) width - (mRect.height() >> 1 >> 1);
        } else {
            // 右侧
            x = isBottom(index, circleNum) ? x : x + (mRect.height() >> 1 >> 1);
        }
        // Item 0 sits above its point with a gap of half the text height, bottom items sit below
        // with the same gap, and all other labels are centered vertically on their point.
        if (isTop(index)) {
            y = y - rectF.getHeight() - (mRect.height() >> 1);
        } else if (isBottom(index, circleNum)) {
            y = y + (mRect.height() >> 1);
        } else {
            if (y < mCenterYo) {
                y = y - (rectF.getHeight() >> 1);
            } else if (y >= mCenterYo) {
                y = y - (rectF.getHeight() >> 1);
            }
        }
        canvas.save();
        canvas.translate(x, y);
        rectF.draw(canvas);
        canvas.restore();
    }

    public void refreshToastView(RadarItem radarItem) {
        mRadarToast.setData(radarItem.text.toString(), radarItem.value);
    }

    /**
     * 判断该索引的数据点是否位于底部
     */
    private boolean isBottom(int index, int circleNum) {
        // With an odd count the two lowest points are at n/2 and n/2 + 1, for example 2 and 3 of
        // 5; with an even count the single lowest point is n/2, for example 3 of 6.
        if ((circleNum & 1) == 1) {
            int d1 = circleNum / 2;
            return d1 == index || d1 + 1 == index;
        }
        return (circleNum / 2) == index;
    }

    /**
     * The argument is an item index; only item 0 counts as the top.
     */
    private boolean isTop(int circleNum) {
        return circleNum == 0;
    }

    /**
     * Returns the desired size when the parent sets no limit, the smaller of desired and spec size
     * under AT_MOST, and the spec size under EXACTLY.
     */
    private int resolveAdjustedSize(int desiredSize, int measureSpec) {
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // Parent says we can be as big as we want.
                result = desiredSize;
                break;

            case MeasureSpec.AT_MOST:
                // Parent says we can be as big as we want, up to specSize.
                result = Math.min(Math.min(desiredSize, specSize), Integer.MAX_VALUE);
                break;

            case MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
            default:
        }
        return result;
    }

    ///
    /// Public Methods
    ///

    public void setSpanList(List<ParcelableSpan> spanList) {
        this.mSpanList = spanList;
    }

    /**
     * Mutates each item's text by adding spans, and stores the list itself rather than a copy, so
     * later changes to it show on the next draw.
     */
    public void setDataList(List<RadarItem> itemList) {
        this.mList = itemList;
        if (mList != null && mList.size() > 0) {
            mLayouts = new ArrayList<>(mList.size());
            for (RadarItem radarItem : mList) {
                int fontDistance = getFontDistance(radarItem.text.toString());
                // Type 1 items color their span range with mTextSpanColor and others with
                // mTextColor; these spans are fixed here, so later color setters affect them only
                // after setDataList runs again.
                if (radarItem.type == 1) {
                    radarItem.text.setSpan(new ForegroundColorSpan(mTextSpanColor), radarItem.getSpanStart(), radarItem.getSpanEnd(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    radarItem.text.setSpan(new ForegroundColorSpan(mTextColor), radarItem.getSpanStart(), radarItem.getSpanEnd(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (mSpanList != null && mSpanList.size() > 0) {
                    for (ParcelableSpan parcelableSpan : mSpanList) {
                        radarItem.text.setSpan(parcelableSpan, radarItem.getSpanStart(), radarItem.getSpanEnd(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                // The layout is as wide as the label's measured width plus height, with centered
                // lines, which is the width drawChartEntry uses for placement.
                StaticLayout staticLayout = new StaticLayout(
                        radarItem.text, mTextPaint,
                        fontDistance,
                        Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
                mLayouts.add(staticLayout);
            }
        }
        invalidate();
    }

    public void setToastView(RadarToastView radarToast) {
        this.mRadarToast = radarToast;
    }

    /**
     * Only stores the value and does not redraw; drawArea scales points by each item's own
     * maxValue.
     */
    public void setMaxAxis(float maxAxis) {
        this.mMaxAxis = maxAxis;
    }

    public void setRadarFloorCount(int floorCount) {
        this.mFloorCount = floorCount;
        invalidate();
    }

    public void setRadarAreaColor(int color) {
        this.mAreaColor = color;
        invalidate();
    }

    public void setRadarAxisColor(int color) {
        this.mAxisColor = color;
        invalidate();
    }

    public void setRadarLineColor(int color) {
        this.mLineColor = color;
        mLinePaint.setColor(color);
        invalidate();
    }

    /**
     * The paint changes at once, but color spans already set on item text keep their old color.
     */
    public void setRadarTextColor(int color) {
        this.mTextColor = color;
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setRadarTextSpanColor(int color) {
        this.mTextSpanColor = color;
        invalidate();
    }

    /**
     * The ring margin uses the new size on the next draw, while label layouts keep the widths
     * measured when setDataList last ran.
     */
    public void setRadarTextSize(int textSize) {
        this.mTextSize = textSize;
        mTextPaint.setTextSize(textSize);
        invalidate();
    }

    public void setLineFill(boolean lineFill) {
        this.mLineFill = lineFill;
        invalidate();
    }

    private static final int DRAW_CHART_FLAG = 3;

}
