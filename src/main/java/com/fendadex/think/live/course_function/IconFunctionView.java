/*
 * Shows a small overlay window that holds an inflated layout and is added to the given
 * WindowManager as soon as it is built. The window is pinned to the top-end corner at a chosen
 * vertical offset. It takes no focus and lets touches outside it pass through. setLocationY moves
 * the window later through notifyLayoutParams, and onDestroy takes it off the screen.
 */
package com.fendadex.think.live.course_function;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.fendadex.think.live.R;
import com.fendadex.obberen.core.spans.StatusBarUtils;
import com.fendadex.obberen.pad.function.log.LogUtil;

public class IconFunctionView extends FrameLayout {

    private FrameLayout mFunctionContent;
    private ViewGroup mInflate;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams windowParams;
    private boolean mIsDestroy;
    private int mStatusBarHeight;

    /**
     * -1 means no offset has been set; setLocationY treats the same value as "leave unchanged".
     */
    private int mLocationY = -1;

    public IconFunctionView(@NonNull Context context, WindowManager windowManager, int layoutRes, boolean show, int locationY) {
        super(context,null);

        init(layoutRes, show);


        mWindowManager = windowManager;

        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);

        windowParams = new WindowManager.LayoutParams();
        // -2 is WRAP_CONTENT, so the window takes the size of the inflated layout.
        windowParams.height = -2;
        windowParams.width = -2;
        windowParams.format= PixelFormat.TRANSLUCENT;//背景透明

        // Not focusable and not touch-modal: key input stays with the window underneath, and
        // touches outside this view reach that window.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL//表示允许其他不可以触摸焦点之外的点
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            windowParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;

        windowParams.packageName = context.getPackageName();
        // Anchored to the top-end corner, so y counts down from the top edge; locationY 200 places
        // the view 200 px below the top.
        windowParams.gravity= Gravity.TOP | Gravity.END;
        windowParams.y = locationY;

        // Adding the view in the constructor puts it on screen at once; onDestroy must be called
        // to remove it again.
        windowManager.addView(this,windowParams);
    }

    private void init(int layoutResId, boolean show){
        // The layout is inflated with no parent and becomes this frame's only child;
        // mFunctionContent is looked up inside it.
        ViewGroup rootView = (ViewGroup) FrameLayout.inflate(getContext(), layoutResId, null);
        mInflate = rootView;
        mFunctionContent = rootView.findViewById(R.id.fl_functionContent);

        addView(rootView);
        mStatusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
    }

    /**
     * An attached view is updated in place; otherwise it is detached from any parent and added to
     * the window again, and a failure is logged rather than thrown.
     */
    private void notifyLayoutParams(View view, WindowManager.LayoutParams layoutParams){
        if(view.isAttachedToWindow()){
            mWindowManager.updateViewLayout(view, layoutParams);
        }else{
            try{
                ViewParent viewParent = view.getParent();
                if(viewParent instanceof ViewGroup){
                    ((ViewGroup)viewParent).removeView(view);
                }
                mWindowManager.addView(view, layoutParams);
            }catch (Throwable throwable){
                LogUtil.logNativeWarnError("notifyLayoutParams",throwable);
            }
        }
    }

    public View findView(int viewId){
        return mInflate == null? null:mInflate.findViewById(viewId);
    }

    /**
     * mIsDestroy makes repeat calls do nothing; a view that is not attached is only marked as
     * destroyed.
     */
    public void onDestroy(){
        if(!mIsDestroy){
            mIsDestroy = true;
            if(isAttachedToWindow()){
                mWindowManager.removeViewImmediate(this);
            }
        }
    }

    /**
     * -1 is ignored. Any other value is stored, but the window moves only while attached, and then
     * it reuses the params given to addView.
     */
    public void setLocationY(int locationY){
        if(locationY == -1){
            return;
        }
        mLocationY = locationY;
        if(isAttachedToWindow()){
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) getLayoutParams();
            mParams.y = locationY;
            notifyLayoutParams(this, mParams);
        }
    }
}
