/*
 * Builds a page on one shared root layout: initLayout inflates layout_base_bg_page and puts the
 * subclass layout from getLayoutId into its content frame. It then wires the back button if
 * hasBackButton allows, and fills the background from either a stub layout or a static drawable.
 * Subclasses steer this by overriding getLayoutId, getStubLayoutId, getBackgroundResId,
 * hasBackButton and closePage. backButton stays null when no button was wired, so both accessors
 * check it first.
 */
package com.fendadex.obberen.pad.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.fendadex.common.image.ViewLoader;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *页面基类
 */
public abstract class BasePageActivity extends LottieAnimationActivity {

    /**
     * 背景图布局。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackgroundLayouts {

        /**
         * Layout ids that getStubLayoutId may return; the annotation has source retention, so it
         * only marks return values for tooling.
         */
        int subBackgroundLayout = R.layout.layout_sub_backgroud;
        int leafBackgroundLayout = R.layout.layout_sub_leaf_backgroud;

    }

    /**
     * 返回按钮，layout_base_bg_page必备控件
     */
    private ImageView backButton;


    /**
     * Returns null until initLayout has run with a positive layout id and hasBackButton returning
     * true.
     */
    public View getBackButton() {
        if (backButton != null) {
            return backButton;
        }
        return null;
    }

    //返回按钮回调
    protected void closePage() {
        finish();
    }

    /**
     * 设置返回按钮可见
     *
     * @param visible
     */
    public void setBackButtonVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initLayout() {
        // A zero or negative layout id skips the whole build, so setContentView is not called here
        // and backButton stays null.
        if (getLayoutId() <= 0) {
            return;
        }
        //构建根 layout
        View root = LayoutInflater.from(this).inflate(R.layout.layout_base_bg_page, null);
        FrameLayout flContentView = root.findViewById(R.id.fl_contentView);
        View contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        flContentView.addView(contentView);
        // 1.部分页面隐藏返回按钮
        if (hasBackButton()) {
            backButton = root.findViewById(R.id.iv_backPage);
            backButton.setVisibility(View.VISIBLE);
            // The click goes through closePage so a subclass can change what closing means; the
            // click is then reported to the analytics helper.
            backButton.setOnClickListener(v -> {

                closePage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        int stubLayoutId = getStubLayoutId();
        int backgroundResId = getBackgroundResId();
        // A stub layout wins over a static background: if both ids are nonzero, only the stub is
        // inflated.
        if (stubLayoutId != 0) {// 存在动态替换
            ViewStub viewStub = root.findViewById(R.id.stub_backgroundContent);
            //首先判断viewStub是否为null
            if (viewStub != null) {
                viewStub.setLayoutResource(getStubLayoutId());
                //调用inflate返回的就是资源文件对应的view实例
                viewStub.inflate();
            }
        } else if (backgroundResId != 0) { // 存在静态背景
            ViewLoader.loadBackground(root.findViewById(R.id.background_root), getBackgroundResId());
        }
        setContentView(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     *
     * @return 背景图布局ID
     */
    @BackgroundLayouts
    protected int getStubLayoutId() {
        // Zero means no stub, which lets getBackgroundResId decide the background.
        return 0;
    }

    //集中处理背景图
    @DrawableRes
    protected int getBackgroundResId() {
        return 0;
    }

    //是否有返回按钮
    protected boolean hasBackButton() {
        return true;
    }


}
