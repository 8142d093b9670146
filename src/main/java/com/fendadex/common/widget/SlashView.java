/*
 * Draws a single diagonal line across its whole bounds, from the bottom-left corner to the
 * top-right corner, with a paint set up once in the constructor.
 */
package com.fendadex.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 从左下到右上画一条斜线
 */
public class SlashView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlashView(Context context) {
        this(context, null);
    }

    public SlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#E5E5E5"));
        // The stroke is one density-independent pixel wide, so the line looks equally thin at
        // every screen density.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // (0, height) is the bottom-left corner and (width, 0) the top-right, because canvas y
        // grows downward.
        canvas.drawLine(0, getHeight(), getWidth(), 0, paint);
    }
}
