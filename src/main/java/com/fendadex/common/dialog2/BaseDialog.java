/*
 * An AppCompatDialog that holds an optional content view, resizes its window each time it is
 * shown, and hides the soft keyboard when a touch lands outside the focused EditText or the dialog
 * goes away. Construction picks a theme, installs a dismiss listener and sets cancel and animation
 * defaults. setDialogView and setSize then record the view and the target size. show() first lets
 * the superclass display the window and then applies either the fixed-size layout or the
 * screen-ratio layout, depending on widthRatio.
 */
package com.fendadex.common.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ScreenUtils;
import com.fendadex.common.R;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.core.spans.NavigationBarUtils;
import com.fendadex.obberen.core.spans.StatusBarUtils;

/**
 * 基础弹框，
 * 封装一些通用逻辑，比如点击输入框外部收起键盘；
 */
public class BaseDialog extends AppCompatDialog {

    /**
     * Target window size in pixels or a LayoutParams constant; read only by show(), so changes
     * made through setSize take effect at the next show.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Any value other than 1 makes show() size the window from the screen width instead of width
     * and height.
     */
    private float widthRatio = 1f;
    private View contentView;
    protected Context context;

    public BaseDialog(Context context, int themeResId) {
        // A theme id of 0 falls back to the default dialog style.
        super(context, (themeResId == 0) ? R.style.BaseDialogStyle : themeResId);
        this.context = context;
        // A later setOnDismissListener call replaces this listener, since a dialog keeps only one.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dialog given its layout by id has no contentView here (as in dismiss()).
                if (contentView != null) KeyboardUtils.hideSoftInput(contentView);
            }
        });
        initView();
    }

    /**
     * 按设置的宽高调整window尺寸
     */
    private void applyWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            // ADJUST_RESIZE lets the window shrink above the soft keyboard rather than being
            // covered by it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Heights other than MATCH_PARENT, such as WRAP_CONTENT or a pixel count, are used as
            // they are; MATCH_PARENT is replaced below with the usable screen height.
            attributes.height = height;
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // For example, ScreenUtils.getScreenHeight() of 2000 with a 60 status bar and a 120 navigation bar leaves
                // 1820.
                attributes.height = ScreenUtils.getScreenHeight();
                if (DeviceUtils2.hasStatusBar(Utils.getApp())) {
                    int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
                    attributes.height = ScreenUtils.getScreenHeight() - statusBarHeight;
                }
                // Subtracted from whatever height results above, so the navigation bar is removed
                // whether or not a status bar was found.
                if (NavigationBarUtils.hasNavigationBar(context)) {
                    int navBarHeight = NavigationBarUtils.getNavigationBarHeight(context);
                    attributes.height = attributes.height - navBarHeight;
                }
                attributes.gravity = Gravity.CENTER_VERTICAL;
            }
            attributes.width = width;
            window.setAttributes(attributes);
        }
    }

    /**
     * 判断点击区域是否在当前获得焦点的EditText之外
     *
     * @param view        当前焦点的view
     * @param motionEvent 点击事件
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent motionEvent) {
        // A focused view that is not an EditText, or no focus at all, counts as inside, so nothing
        // is hidden.
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The edges are inclusive: for an EditText at left 100 with width 200, right is 300,
            // and a touch at x 300 counts as outside.
            return motionEvent.getX() <= left ||
                    motionEvent.getX() >= right ||
                    motionEvent.getY() <= top ||
                    motionEvent.getY() >= bottom;
        }
        return false;
    }

    /**
     * 从中间展现出来
     */
    private void applyScaleLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.ScaleAnimStyle); //添加动画

        // Zeroing the decor padding makes the computed width the visible width.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams attributes = window.getAttributes();

        // Truncated: ScreenUtils.getScreenWidth() of 1080 with a ratio of 0.8 gives 864.
        attributes.width = (int) (ScreenUtils.getScreenWidth() * widthRatio);
        // Unlike applyWindowLayout, the status bar height is subtracted without checking that a
        // status bar exists, and any height other than MATCH_PARENT also becomes screen height
        // minus status bar.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            attributes.height = ScreenUtils.getScreenHeight();
            attributes.height = attributes.height - statusBarHeight;
            if (NavigationBarUtils.hasNavigationBar(context)) {
                int navBarHeight = NavigationBarUtils.getNavigationBarHeight(context);
                attributes.height = attributes.height - navBarHeight;
            }
        } else {
            attributes.height = ScreenUtils.getScreenHeight() - statusBarHeight;
        }

        window.setAttributes(attributes);
    }

    private void initView() {
        // These defaults let back press and outside touches cancel; callers can change them after
        // construction.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.ScaleAnimStyle); //添加动画
        }
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden after the dismiss; the dismiss listener installed in the
        // constructor does the same, so the hide can run twice.
        super.dismiss();
        if (contentView != null) {
            KeyboardUtils.hideSoftInput(contentView);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the hide runs once per gesture; v is non-null inside
        // because isTouchOutsideEditText returns false for null.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // The event is always passed on, so the touch still reaches the dialog's views after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    public void setAnimStyle(int id) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(id); //添加动画
    }

    public void setDialogView(View contentView) {
        // A null view is ignored and any previously set view is kept.
        if (contentView == null) {
            return;
        }
        this.contentView = contentView;
        setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The content parent turns the given params into its own type; when they come back as
        // FrameLayout.LayoutParams the view is centered in the window.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            params.gravity = Gravity.CENTER;
            contentView.setLayoutParams(params);
        }
    }

    /**
     * Values are only stored; the window is resized at the next show().
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void show() {
        // The window size is applied after the superclass has shown the dialog, so each show
        // reapplies it.
        super.show();

        if (widthRatio != 1f) { //中间缩放设置尺寸
            applyScaleLayout();
        } else {    //按设置的宽高设置尺寸
            applyWindowLayout();
        }
    }
}
