/*
 * Shows a tips popup with an optional icon, title, content and a confirm/cancel pair, built inside
 * the FrameBaseDialog frame. The setters only store fields; createContent inflates the layout and
 * copies those fields into the views, so the setters must be called before the content is created.
 * The dialog is not cancelable and hides the frame's close button, so the user closes it through
 * its own buttons, each of which dismisses the dialog before notifying the TipsActionListener.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.dialog2.FrameBaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class LiveTipsDialog extends FrameBaseDialog {

    /**
     * Receives the button outcome after the dialog has been dismissed.
     */
    public interface TipsActionListener {
        void onConfirm();

        void cancel();
    }

    private String title;
    private String content;
    private int iconRes;
    /**
     * The cancel button shows unless setShowCancel(false) is called before content creation.
     */
    private boolean showCancel = true;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;
    private String confirmText;
    private TipsActionListener listener;

    public LiveTipsDialog(FragmentManager manager, TipsActionListener listener) {
        super(manager);
        this.listener = listener;
    }

    @Override
    protected void afterInit() {
        setCancelable(false);
        setCloseButtonVisible(false);
    }

    @Override
    protected View createContent(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_live_tips, null);
        iconView = view.findViewById(R.id.iv_icon);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_confirm);
        // A resource id of 0, the default, hides the icon rather than showing an empty image.
        if (iconRes > 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // A null title or content keeps whatever text the layout defines.
        if (title != null) {
            titleView.setText(title);
        }
        if (content != null) {
            contentView.setText(content);
        }
        cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Null or empty confirm text keeps the layout's own label.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        // Clicks go through the instrumented handlers below, which also report each click to
        // Sensors Analytics.
        confirmView.setOnClickListener(this::onConfirmClick);
        cancelView.setOnClickListener(this::onCancelClick);
        return view;
    }

    @SensorsDataInstrumented
    private void onConfirmClick(View view) {
        // Dismissal comes first, so the dialog is already closing when onConfirm runs.
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onCancelClick(View view) {
        dismiss();
        if (listener != null) {
            listener.cancel();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * No extra builder settings; options are applied in afterInit and createContent.
     */
    @Override
    protected void setMore(BaseDialog builder) {

    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setTitleAndContent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }
}
