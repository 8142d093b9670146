/*
 * Wraps subclass content in a shared frame with a close button and an optional title. initView
 * inflates the frame and keeps the close button, title and container. It then places the view from
 * createContent into the container so that it fills it. Afterwards subclasses can hide the close
 * button, show a title, make the dialog non-cancellable or pin its window near the top of the
 * screen. A close click runs the cancel callback when one is set and otherwise dismisses.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class FrameBaseDialog extends CommonDialog {

    protected View closeButton;
    protected TextView titleView;

    private FrameLayout container;
    private View rootView;
    private FrameBaseDialog.CancelCallback cancelCallback;


    public FrameBaseDialog(FragmentManager fm) {
        super(fm);
    }

    protected View getContainer() {
        return container;
    }

    /**
     * One flag drives both back-key cancel and outside-touch cancel, so passing false blocks both.
     */
    protected void setDismissable(boolean dismissable) {
        mBaseDialog.setCancelable(dismissable);
        mBaseDialog.setCanceledOnTouchOutside(dismissable);
    }

    protected void setCloseButtonVisible(boolean visible) {
        if (closeButton == null) return;
        // GONE rather than INVISIBLE, so the button also stops taking space in the layout.
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void applyTopWindow() {
        Window window = getCoreDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams params = window.getAttributes();
            // Gap from the top as a fraction of the available height; on a 2000 px tall display
            // this is about 200 px.
            params.verticalMargin = 0.10f;
            window.setAttributes(params);
        }
    }

    @SensorsDataInstrumented
    private void onCloseClicked(View view) {
        // A set callback replaces dismissal entirely, so the callback has to dismiss the dialog
        // itself if it should close.
        if (cancelCallback != null) {
            cancelCallback.cancel();
        }else {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    protected void setTitleText(String title) {
        // A null title leaves the title view as it was; only a non-null title makes it visible.
        if (title == null || titleView == null) return;
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    protected abstract View createContent(Context context);

    @Override
    protected View initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_viens, null);
        closeButton = rootView.findViewById(R.id.iv_dialog_ui_close);
        titleView = rootView.findViewById(R.id.iv_dialog_title);
        container = rootView.findViewById(R.id.ll_dialog_ui_container);
        closeButton.setOnClickListener(view -> onCloseClicked(view));
        View content = createContent(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
        );
        container.addView(content, params);
        return rootView;
    }

    public interface CancelCallback {
        void cancel();
    }
}
