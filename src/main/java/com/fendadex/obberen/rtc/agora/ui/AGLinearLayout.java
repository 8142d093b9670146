/*
 * A LinearLayout that drops repeated input before its children see it. TouchDebounce decides
 * whether an ENTER key press or a touch-down comes within 500 ms of the last accepted one. A true
 * result means the event is consumed and never dispatched.
 */
package com.fendadex.obberen.rtc.agora.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class AGLinearLayout extends LinearLayout {
    public AGLinearLayout(Context context) {
        super(context);
    }

    public AGLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AGLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuit: when a duplicate is found, super is not called, and returning true marks
        // the event as handled.
        return TouchDebounce.isDuplicateKey(event, this) || super.dispatchKeyEvent(event);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return TouchDebounce.isDuplicateTouch(ev, this) || super.dispatchTouchEvent(ev);
    }

}
