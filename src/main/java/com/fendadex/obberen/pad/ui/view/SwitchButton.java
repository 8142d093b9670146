/*
 * Draws a pill-shaped switch whose colour and thumb side follow one checked flag. The constructor
 * makes a click call toggle, and toggle flips the flag through setChecked. setChecked redraws and
 * notifies the listener only when the flag actually changes.
 */
package com.fendadex.obberen.pad.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off switch: a rounded track with a round thumb; a tap toggles the checked state and
 * tells the listener.
 */
public class SwitchButton extends View implements Checkable {

    public interface SwitchButtonCheckListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private SwitchButtonCheckListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // A View holds a single click listener, so setting another one from outside replaces this
        // one and tapping stops toggling.
        setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(SwitchButtonCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns before the redraw and the callback, so setting the same state
        // twice notifies only once.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float radius = h / 2f;
        rect.set(0, 0, getWidth(), h);
        paint.setColor(checked ? Color.parseColor("#4CD964") : Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb centre sits one radius from the active end: width 100 and height 40 give x 20
        // when off and 80 when on, with a thumb radius of 17.
        float cx = checked ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius * 0.85f, paint);
    }
}
