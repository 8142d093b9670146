// Stand-in for XToast (com.hjq.xtoast, not on Maven Central): a touch listener that moves a floating
// window, given to a view with setOnTouchListener after start(toast).
package com.hjq.xtoast.draggable;

import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.hjq.xtoast.XToast;

public abstract class BaseDraggable implements View.OnTouchListener {
    private XToast<?> toast;

    public void start(XToast<?> toast) { this.toast = toast; }

    public XToast<?> getXToast() { return toast; }

    /** Height of the status bar, which raw touch coordinates include and window offsets don't. */
    protected int getStatusBarHeight() {
        if (toast == null) return 0;
        int id = toast.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? toast.getContext().getResources().getDimensionPixelSize(id) : 0;
    }

    /** Moves the window's top-left corner to x, y. */
    protected void updateLocation(float x, float y) {
        if (toast == null) return;
        WindowManager.LayoutParams params = toast.getWindowParams();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = (int) x;
        params.y = (int) y;
        toast.update();
    }

    /** Whether the finger moved further than the touch slop between down and up (a drag, not a tap). */
    protected boolean isTouchMove(float downX, float upX, float downY, float upY) {
        int slop = toast != null ? ViewConfiguration.get(toast.getContext()).getScaledTouchSlop() : 0;
        return Math.abs(downX - upX) >= slop || Math.abs(downY - upY) >= slop;
    }
}
