/*
 * Shows a content PopupWindow below an anchor view, with an optional full-screen dimming
 * PopupWindow behind it. Subclasses supply the content view at construction and fill it on the
 * first show. Both windows are created lazily when show is first called. Each window's dismiss
 * listener closes the other, so closing either one, or tapping the dim area, closes both and then
 * notifies the optional external listener. A background alpha of zero keeps the dim window from
 * being created or shown.
 */
package com.fendadex.common.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.Utils;
import com.fendadex.common.R;
import com.fendadex.obberen.core.spans.NavigationBarUtils;

/**
 * 继承BasePopup，创建自己的布局
 */
public abstract class BasePopup {

    protected Context context;
    protected View rootView;
    protected PopupWindow backgroundPopup;
    protected PopupWindow contentPopup;
    protected View contentView;
    private View backgroundView;
    protected PopupWindow.OnDismissListener externalDismissListener;
    /**
     * Reused across shows and refilled by getLocationOnScreen each time.
     */
    private int[] location;

    protected PopupWindow.OnDismissListener backgroundDismissListener;
    protected PopupWindow.OnDismissListener contentDismissListener;
    /**
     * Applied to the dim view at construction; later changes go through setBackgroundAlpha.
     */
    protected float alpha = 0.5f;
    private boolean firstShow = true;
    private boolean backgroundVisible = true;

    public BasePopup(Context context) {
        this(context, null);
    }

    /**
     * createContentView runs inside this constructor, before a subclass's own field initializers
     * and constructor body, so it cannot rely on subclass fields being set yet.
     */
    public BasePopup(Context context, PopupWindow.OnDismissListener listener) {
        this.context = context;
        this.externalDismissListener = listener;
        contentView = createContentView();
        initBackgroundView(context);
    }

    private void initBackgroundPopup() {
        backgroundPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        backgroundPopup.setBackgroundDrawable(new BitmapDrawable());
        backgroundPopup.setOutsideTouchable(true);
        backgroundPopup.setFocusable(true);
        backgroundPopup.setAnimationStyle(R.style.base_popwin_bg_anim_style);
        // The isShowing check means a dismiss that began from the content window does not try to
        // close that window again.
        backgroundDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (contentPopup.isShowing()) {
                    contentPopup.dismiss();
                }
            }
        };
        backgroundPopup.setOnDismissListener(backgroundDismissListener);
        // Tapping the dim area closes the background, and its listener then closes the content.
        rootView.findViewById(R.id.id_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundPopup.dismiss();

            }
        });
    }

    private void initBackgroundView(Context context) {

        this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_basepop_backgroud, null);
        backgroundView = rootView.findViewById(R.id.id_bg);
        backgroundView.setAlpha(alpha);
    }

    protected abstract View createContentView();

    protected void initContentPopup() {
        contentPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentPopup.setBackgroundDrawable(new BitmapDrawable());
        contentPopup.setOutsideTouchable(true);
        contentPopup.setFocusable(true);
        contentPopup.setAnimationStyle(R.style.base_popwin_anim_style);
        contentDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onContentDismiss();
                if (backgroundPopup != null && backgroundPopup.isShowing()) {
                    backgroundPopup.dismiss();
                }
                if (externalDismissListener != null) {
                    externalDismissListener.onDismiss();
                }
            }
        };
        contentPopup.setOnDismissListener(contentDismissListener);
        // Lets a subclass adjust the new content window, for example its height, before the first
        // show.
        onPopupCreated(contentPopup);
    }

    protected void onPopupCreated(PopupWindow popupWindow) {

    }

    protected void onContentDismiss() {

    }

    protected void ensurePopups() {
        // Content is created first because the background's dismiss listener reads contentPopup.
        if (contentPopup == null) {
            initContentPopup();
        }
        // The background is skipped while alpha is zero. If alpha is raised again later, the
        // background is created on the next show.
        if (backgroundPopup == null && backgroundVisible) {
            initBackgroundPopup();
        }
    }

    protected void onBeforeShow() {

    }

    public void setBackgroundAlpha(float alpha) {
        this.alpha = alpha;
        // Only exactly 0.0f hides the background. backgroundVisible also gates showBackground, so
        // a background created earlier is just not shown.
        this.backgroundVisible = alpha != 0.0f;
        if (backgroundView != null) {
            backgroundView.setAlpha(alpha);
        }
    }

    public void show(View anchor, int xOff, int yOff) {

        ensurePopups();
        // initContentViews runs once, after both popups exist. onBeforeShow runs on every show.
        if (firstShow) {
            initContentViews();
        }
        onBeforeShow();
        this.firstShow = false;
        // Exceptions from showing are printed and not rethrown.
        try {
            showBackground(anchor);
            showPopupWindow(contentPopup, anchor, xOff, yOff, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected abstract void initContentViews();

    /**
     * -1 keeps the PopupWindow's default type. A subclass can return another type, which is
     * applied only on API 23+ and only when the anchor is attached to a window.
     */
    protected int getWindowLayoutType() {
        return -1;
    }

    private void showPopupWindow(PopupWindow popupWindow, View anchor, int xOff, int yOff,
                                 boolean update) {

        int height = popupWindow.getHeight();
        // MATCH_PARENT equals -1, so this branch runs for a match-parent height, since the callers
        // here pass update as false. The height becomes the space below the anchor: heightPixels
        // 2000 minus rect.bottom 500 gives 1500, and a navigation bar of 130 makes it 1630.
        if (update || height == -1) {
            Rect rect = new Rect();
            //保存 View 当前的屏幕坐标到Rect实例中
            anchor.getGlobalVisibleRect(rect);
            //获得屏幕的高度，因为上面得到 Rect 的 getGlobalVisibleRect(rect) 方法时会去掉系统占用掉的高度(状态栏)，所以Rect.bottom不是真实坐标。
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            int remaining = screenHeight - rect.bottom;
            //有虚拟按键时，需要加上虚拟按键的高度
            if (NavigationBarUtils.hasNavigationBar(Utils.getApp())) {
                int virtualHeight = NavigationBarUtils.getNavigationBarHeight(context);
                remaining = remaining + virtualHeight;
            }
            popupWindow.setHeight(remaining);
        }

        if (location == null) {
            location = new int[2];
        }
        anchor.getLocationOnScreen(location);

        final int windowLayoutType = getWindowLayoutType();

        boolean b = windowLayoutType != -1 && anchor.getWindowToken() != null;

        if (b && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            popupWindow.setWindowLayoutType(windowLayoutType);
        }

        // x is the absolute xOff, not an offset from the anchor. y is the anchor's top on screen
        // plus its height plus yOff: top 300, height 100 and yOff 10 give 410, just below the
        // anchor.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, location[1] + anchor.getHeight() + yOff);
    }

    private void showBackground(View anchor) {
        if (backgroundPopup != null && backgroundVisible) {
            final int windowLayoutType = getWindowLayoutType();
            if (windowLayoutType != -1 && anchor.getWindowToken() != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    backgroundPopup.setWindowLayoutType(windowLayoutType);
                }
            }
            // The background is match-parent and placed at the screen origin, so it covers the
            // whole screen.
            backgroundPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void dismiss() {
        // There is nothing to dismiss before the first show.
        if (contentPopup == null) {
            return;
        }
        if (contentPopup.isShowing()) {
            // Dismissal is skipped while the Activity is finishing, and a non-Activity context
            // always dismisses. Dismissing fires the content listener, which also closes the
            // background and notifies the external listener.
            if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
                contentPopup.dismiss();
            } else if (!(getContext() instanceof Activity)) {
                contentPopup.dismiss();
            }
        }
    }

    protected Context getContext() {
        return context;
    }
}
