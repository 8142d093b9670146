/*
 * Builds a horizontal row of equal-width text tabs from a list of names and keeps exactly one tab
 * marked as selected. Each tab gets its own GradientDrawable, shaped from the XML attributes and
 * filled with either the selected or the unselected color. Height shows the selection as well: the
 * selected tab fills the row and the others get four fifths of it. They sit on the bottom edge
 * because of Gravity.BOTTOM. onMeasure sets these heights until the first click. From then on,
 * onClick resizes only the two tabs involved, using the current height. The mIsInit flag switches
 * between the two, and detaching from the window resets it.
 */
package com.fendadex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fendadex.common.R;
import com.fendadex.common.log.AppLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 *  tab 标题背景形状由 {@link R.styleable#DrawableTabView_tabBackgroundShape} 决定
 *  当 shape 为长方形时候使用
 *  {@link R.styleable#DrawableTabView_tabCornerRadius}
 *  未设置时使用
 *  {@link R.styleable#DrawableTabView_tabBottomToLeftCornerRadius}
 *  {@link R.styleable#DrawableTabView_tabBottomToRightCornerRadius}
 *  {@link R.styleable#DrawableTabView_tabTopToLeftCornerRadius}
 *  {@link R.styleable#DrawableTabView_tabTopToRightCornerRadius}
 *
 *  当 shape 为椭圆时不设置圆角
 */
public class DrawableTabView extends LinearLayout implements View.OnClickListener {

    private OnTabClickListener mTabClickListener;
    /**
     * Position of the selected tab; it matches the Integer tag set on that child in setTabData.
     */
    private int mCurrentIndex;
    //通过 xml 资源 设置
    private int mTextStyle;
    /**
     * Holds a GradientDrawable shape constant; the default 0 is RECTANGLE.
     */
    private int mDrawableShape;
    private int mTabSpace;
    private int mTabTextSize;
    private int mSelectBgColor;
    private int mUnSelectBgColor;
    private int mTabSelectColor;
    private int mTabUnSelectColor;
    /**
     * A positive value gives one radius for all corners. Otherwise mCornerPixelFloats holds
     * per-corner radii, and that array is built only for rectangles.
     */
    private int mCornerPixel;
    private float[] mCornerPixelFloats;
    /**
     * false means onMeasure still sets the child heights; a click sets it to true and detaching
     * sets it back to false.
     */
    private boolean mIsInit;

    public DrawableTabView(Context context) {
        this(context, null);
    }

    public DrawableTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabView(context, attrs);
    }

    /**
     * A new drawable is built for each tab, so recoloring one tab in changeViewBgColor never
     * changes another.
     */
    private GradientDrawable buildGradientDrawable() {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(mDrawableShape);
        if (mDrawableShape == GradientDrawable.OVAL) return drawable;

        if (mCornerPixel > 0) {
            drawable.setCornerRadius(mCornerPixel);
        } else {
            drawable.setCornerRadii(mCornerPixelFloats);
        }
        return drawable;
    }

    private void changeViewBgColor(final TextView view, final int bgColor, final int textColor) {
        // Only GradientDrawable backgrounds are recolored; the text color is always updated.
        if (view.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
            gradientDrawable.setColor(bgColor);
        }
        view.setTextColor(textColor);
    }

    private void changeViewHeight(final TextView view, final int height) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    private int dp2px(float dpValue) {
        float scale= getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    private void initTabView(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTabView, 0, 0);
        mTextStyle = typedArray.getInteger(R.styleable.DrawableTabView_tabTextStyle, -1);
        mDrawableShape = typedArray.getInteger(R.styleable.DrawableTabView_tabBackgroundShape, 0);
        mTabSpace = typedArray.getDimensionPixelSize(R.styleable.DrawableTabView_tabSpace, 0);
        // The default text size is 20sp converted to pixels with the current display metrics.
        mTabTextSize = typedArray.getDimensionPixelSize(R.styleable.DrawableTabView_tabTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        mSelectBgColor = typedArray.getColor(R.styleable.DrawableTabView_tabSelectBackgroundColor, 0);
        mUnSelectBgColor = typedArray.getColor(R.styleable.DrawableTabView_tabUnSelectBackgroundColor, 0);
        mTabSelectColor = typedArray.getColor(R.styleable.DrawableTabView_tabSelectTextColor, Color.WHITE);
        mTabUnSelectColor = typedArray.getColor(R.styleable.DrawableTabView_tabUnSelectTextColor, 0);
        if (mDrawableShape == GradientDrawable.RECTANGLE) {
            mCornerPixel = typedArray.getDimensionPixelSize(R.styleable.DrawableTabView_tabCornerRadius, 0);
            if (mCornerPixel <= 0) {
                final int topToLeft = typedArray.getDimensionPixelSize(R.styleable.DrawableTabView_tabTopToLeftCornerRadius, 0);
                final int topToRight = typedArray.getDimensionPixelSize(R.styleable.DrawableTabView_tabTopToRightCornerRadius, 0);
                final int bottomToLeft = typedArray.getDimensionPixelSize(R.styleable.DrawableTabView_tabBottomToLeftCornerRadius, 0);
                final int bottomToRight = typedArray.getDimensionPixelSize(R.styleable.DrawableTabView_tabBottomToRightCornerRadius, 0);
                // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left, so each radius is written twice.
                mCornerPixelFloats = new float[]{topToLeft, topToLeft, topToRight, topToRight, bottomToRight, bottomToRight, bottomToLeft, bottomToLeft};
            }
        }
        typedArray.recycle();
        mIsInit = false;
        setBaselineAligned(false);
        setOrientation(HORIZONTAL);
        // Bottom gravity keeps the shorter unselected tabs level with the bottom of the selected
        // one.
        setGravity(Gravity.BOTTOM);
    }

    public void addTabClickListener(OnTabClickListener listener) {
        this.mTabClickListener = listener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Set first, even for a repeat click, so later measure passes stop overwriting the heights
        // that onClick sets.
        mIsInit = true;
        final TextView currentView = (TextView) v;
        final int index = (int) v.getTag();
        // Clicking the selected tab only records the analytics event and does not notify the
        // listener.
        if (index == mCurrentIndex) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (mTabClickListener != null) {
            // The listener is notified before any colors or heights change.
            mTabClickListener.onTabClick(index);
        }
        // The previous tab has to be read before mCurrentIndex is overwritten on the next line.
        final TextView lastView = (TextView) getChildAt(mCurrentIndex);
        mCurrentIndex = index;
        changeViewBgColor(currentView, mSelectBgColor, mTabSelectColor);
        changeViewBgColor(lastView, mUnSelectBgColor, mTabUnSelectColor);
        changeViewHeight(currentView, getHeight());
        // For example, with a row height of 165px the new tab gets 165 and the old one gets 165 *
        // 4 / 5 = 132.
        changeViewHeight(lastView, getHeight() * 4 / 5);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsInit = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        //AT_MOST 时使用默认高度 60dp
        if (mode == MeasureSpec.AT_MOST) {
            height = dp2px(60);
        }
        if (getChildCount() > 0 && !mIsInit) {
            AppLog.verbose("getChildCount heightSize :" + height);
            AppLog.verbose("getChildCount heightMode :" + mode);
            for (int i = 0; i < getChildCount(); i++) {
                final View childView = getChildAt(i);
                final ViewGroup.LayoutParams lp = childView.getLayoutParams();
                // With height 180, the selected child gets 180 and the others get 144. Every child
                // gets a top padding of (180 - 144) >> 1 = 18.
                lp.height = i == mCurrentIndex ? height : height * 4 / 5;
                childView.setLayoutParams(lp);
                childView.setPadding(0, (height - (height * 4 / 5)) >> 1, 0, 0);
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, mode == MeasureSpec.AT_MOST ? MeasureSpec.EXACTLY : mode));
    }

    public void setTabData(List<String> tabNames) {
        setTabData(tabNames, 0);
    }

    public void setTabData(List<String> tabNames, final int defaultIndex) {
        if (tabNames == null || tabNames.size() == 0) {
            // An empty list is rejected with the same exception as null.
            throw new NullPointerException("data can not be NULL or empty");
        }
        removeAllViews();
        // defaultIndex is stored without any range check; it only takes effect through the index
        // comparisons below.
        mCurrentIndex = defaultIndex;
        int index = 0;
        for (String name : tabNames) {
            final TextView tab = new EasyTextView(getContext());
            tab.setText(name);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(index == mCurrentIndex ? mTabSelectColor : mTabUnSelectColor);
            final GradientDrawable shapeDrawable = buildGradientDrawable();
            shapeDrawable.setColor(index == mCurrentIndex ? mSelectBgColor: mUnSelectBgColor);
            tab.setBackground(shapeDrawable);
            tab.setOnClickListener(this);
            // The tag is what onClick reads as the tab's position.
            tab.setTag(index);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
            tab.setIncludeFontPadding(false);

            //平分 TAB 控件大小
            final LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            // The spacing goes only to the left of tabs after the first, so there is no gap at the
            // outer edges.
            if (index > 0) params.leftMargin = mTabSpace;

            // Style 0 strikes through and style 1 underlines. The flag is added to the paint's
            // existing flags.
            if (mTextStyle > -1) {
                switch (mTextStyle) {
                    case 0:
                        tab.getPaint().setFlags(tab.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        break;
                    case 1:
                        tab.getPaint().setFlags(tab.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        break;
                }
            }

            addView(tab, params);
            index++;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

}
