/*
 * TextView that owns a single GradientDrawable as its background. Each setter changes the color,
 * shape or corner radius on that drawable and then installs it as the background. Because it is
 * always the same drawable, the settings add up instead of replacing one another.
 */
package com.fendadex.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 自带形状背景的 TextView: 背景是一个 GradientDrawable, 可改颜色、圆角和矩形形状
 */
public class EasyTextView extends AppCompatTextView {

    /**
     * Created once per view and reused, so a later call keeps any color or radius set earlier.
     */
    private final GradientDrawable background = new GradientDrawable();

    public EasyTextView(Context context) {
        this(context, null);
    }

    public EasyTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle as the default style keeps the theme's standard TextView look when
        // the view is inflated from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EasyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyBackground() {
        // Re-applying the drawable after every change makes it the background again even if
        // another background was set in between.
        setBackground(background);
    }

    public void setViewBackgroundColor(int color) {
        background.setColor(color);
        applyBackground();
    }

    public void setViewBackgroundRectangleShape() {
        background.setShape(GradientDrawable.RECTANGLE);
        applyBackground();
    }

    /** 圆角半径 (px) */
    public void setCornerPixel(int radius) {
        background.setCornerRadius(radius);
        applyBackground();
    }
}
