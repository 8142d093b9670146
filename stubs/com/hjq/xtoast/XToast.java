// Stand-in for XToast (com.hjq.xtoast, not on Maven Central): a floating window added with
// android.view.WindowManager, inside the activity's window or, for an Application, as an overlay.
package com.hjq.xtoast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

@SuppressWarnings("unchecked")
public class XToast<X extends XToast<?>> {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final FrameLayout decorView;
    private OnToastListener listener;
    private int duration;
    private boolean showing;
    private final Runnable cancelRunnable = this::cancel;

    /**
     * This stub does not follow the activity's lifecycle, so the window stays until cancel is
     * called, while the library cancels it when the activity is destroyed.
     */
    public XToast(Activity activity) {
        this((Context) activity);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    public XToast(Application application) {
        this((Context) application);
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }

    private XToast(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.decorView = new FrameLayout(context);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    public X setView(int layoutId) {
        return setView(LayoutInflater.from(context).inflate(layoutId, decorView, false));
    }

    public X setView(View view) {
        decorView.removeAllViews();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        decorView.addView(view, lp != null ? lp : new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return update();
    }

    public X setWidth(int width) { params.width = width; return update(); }
    public X setHeight(int height) { params.height = height; return update(); }
    public X setGravity(int gravity) { params.gravity = gravity; return update(); }
    public X setXOffset(int x) { params.x = x; return update(); }
    public X setYOffset(int y) { params.y = y; return update(); }
    public X addWindowFlags(int flags) { params.flags |= flags; return update(); }
    /** How long the window stays, in ms; 0 keeps it until cancel. */
    public X setDuration(int duration) { this.duration = duration; return (X) this; }
    public X setOnToastListener(OnToastListener listener) { this.listener = listener; return (X) this; }

    public X show() {
        if (showing) {
            update();
        } else {
            windowManager.addView(decorView, params);
            showing = true;
            if (listener != null) listener.onShow(this);
        }
        HANDLER.removeCallbacks(cancelRunnable);
        if (duration > 0) HANDLER.postDelayed(cancelRunnable, duration);
        return (X) this;
    }

    public void cancel() {
        HANDLER.removeCallbacks(cancelRunnable);
        if (!showing) return;
        try {
            windowManager.removeViewImmediate(decorView);
        } catch (IllegalArgumentException ignored) {
            // already removed with its window
        }
        showing = false;
        if (listener != null) listener.onDismiss(this);
    }

    public boolean isShow() { return showing; }
    public Context getContext() { return context; }
    public View getView() { return decorView.getChildCount() > 0 ? decorView.getChildAt(0) : null; }
    public <V extends View> V findViewById(int id) { return decorView.findViewById(id); }
    public WindowManager getWindowManager() { return windowManager; }
    public WindowManager.LayoutParams getWindowParams() { return params; }

    /** Applies changed window parameters to a window that is showing. */
    public X update() {
        if (showing) windowManager.updateViewLayout(decorView, params);
        return (X) this;
    }
}
