/*
 * Resizes an activity's main content view to follow the visible window area, so a soft keyboard
 * does not cover input fields. attach makes an instance that registers a global layout listener on
 * the first child of the content frame. That listener is the only thing holding the instance. On
 * each layout pass where the visible height has changed, it sets the child's height and requests a
 * new layout. attach must be called after the activity's content has been set, because the
 * constructor reads that first child at once.
 */
package com.fendadex.think.mainpage.other;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

//用于修复沉浸安卓全面屏特性引起的点击软键盘遮挡输入框问题
public class ContentHeightFixer {
    private Activity activity;
    //ID_ANDROID_CONTENT一般是一个FrameLayout,我们只需获取到它第一个孩子视图就可以动态地改变它的高度了
    private View contentView;
    /**
     * The cast assumes the child's parent is a FrameLayout, since the content frame is cast to one
     * in the constructor.
     */
    private FrameLayout.LayoutParams contentParams;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always sets the content
     * height.
     */
    private int previousVisibleHeight;

    private ContentHeightFixer(Activity activity) {
        this.activity = activity;
        contentView = ((FrameLayout)activity.findViewById(android.R.id.content)).getChildAt(0);//获取activity中的根视图
        //主界面的高度是不定的，有输入键盘和没有键盘的时候高度是不同的
        //通过注册监听器的方式以确定最新的视图高度
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void attach(Activity activity) {
        // The instance is not returned or stored. The registered listener keeps it alive for as
        // long as the view tree holds the listener.
        new ContentHeightFixer(activity);
    }

    //获取可见区域的高度
    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);//获取屏幕的可见区域
        // The window's visible frame leaves out the area the keyboard covers, so this height
        // shrinks when the keyboard opens.
        return rect.bottom - rect.top;//获取视图高度
    }

    /**
     * 获取下方导航栏的高度
     */
    private int getNavigationBarHeight(Activity activity) {
        int navHeight = 0;
        if (hasNavigationBar(activity)) {
            Resources resources = Resources.getSystem();
            // Looks up the system dimension by name. If the id is 0, the height stays 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId != 0) {
                navHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        return navHeight;
    }

    /**
     * 是否存在可见的导航栏
     */
    private boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar = false;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int childCount = decorView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = decorView.getChildAt(index);
            int id = view.getId();
            // Views without an id are skipped, because getResourceEntryName throws for an id that
            // has no resource.
            if (id == View.NO_ID) {
                continue;
            }
            String resourceEntryName = activity.getResources().getResourceEntryName(id);
            if ("navigationBarBackground".equals(resourceEntryName) && view.getVisibility() == View.VISIBLE) {
                hasNavigationBar = true;
                break;
            }
        }
        if (hasNavigationBar) {
            // Even when the bar's background view is visible, a set HIDE_NAVIGATION flag counts as
            // no bar.
            boolean navigationBarShown = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
            hasNavigationBar = navigationBarShown;
        }
        return hasNavigationBar;
    }
    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != previousVisibleHeight) {
            // 这里的rootView 是指包含导航栏的布局
            final int rootHeight = contentView.getRootView().getHeight();
            int keyBoardHeight = rootHeight - visibleHeight;
            // 当输入键盘出现
            if (keyBoardHeight > (rootHeight / 4)) {
                contentParams.height = rootHeight - keyBoardHeight;
            } else {
                contentParams.height = rootHeight - getNavigationBarHeight(activity);
            }

            contentView.requestLayout();
            // The height is only stored after a change. Later layout passes with the same visible
            // height do nothing, which stops requestLayout from setting off endless passes.
            previousVisibleHeight = visibleHeight;
        }
    }
}
