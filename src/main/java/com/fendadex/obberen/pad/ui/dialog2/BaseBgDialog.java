/*
 * Builds a dialog shell with a title image, a fixed close button and a content frame, leaving the
 * title drawable and the body to subclasses. initView inflates the shared layout, asks
 * getTitleImageRes for the title and createContentView for the body, and routes the close button
 * through closeDialog.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 基础背景图样的Dialog. 顶部有标题图片. 有固定的关闭按钮
 */
public abstract class BaseBgDialog extends CommonDialog {
    public BaseBgDialog(Context context, FragmentManager fm) {
        super(context, fm);
    }

    /**
     * Subclasses can override this to run extra steps before or instead of dismissing; the close
     * button always goes through here.
     */
    protected void closeDialog() {
        dismiss();
    }

    @SensorsDataInstrumented
    private void onCloseClick(View view) {
        closeDialog();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    protected abstract int getTitleImageRes();

    protected abstract View createContentView(Context context);

    @Override
    protected View initView(Context context) {
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_bg_base, null);
        ImageView titleImageView = group.findViewById(R.id.iv_title);
        FrameLayout layout = group.findViewById(R.id.fl_content);
        group.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
        titleImageView.setImageResource(getTitleImageRes());
        layout.addView(createContentView(context));
        return group;
    }
}
