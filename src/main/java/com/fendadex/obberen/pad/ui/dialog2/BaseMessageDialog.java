/*
 * Frame for message dialogs. initView inflates a tablet or phone shell layout, chosen by
 * DeviceUtils2.isPad(), and wires its close icon to dismiss. It then places the view that the
 * subclass returns from createContentView into the shell's content container. Subclasses supply
 * the content and may show or hide the close icon through setCloseVisible, which depends on
 * initView having run and set closeView.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseMessageDialog extends CommonDialog {
    private FrameLayout contentContainer;
    private ImageView commonImageView;
    public static final int bgResId = R.drawable.bg_dialog_ledi;
    public static final int successIconResId = R.drawable.ic_dialog_success;
    public static final int errorIconResId = R.drawable.ic_dialog_error;
    public static final int phoneIconResId = R.drawable.ic_leedi_phone;

    private View closeView;
    private View rootView;

    public BaseMessageDialog(FragmentManager m) {
        super(m);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden close icon gives up its space in the shell.
     */
    protected void setCloseVisible(boolean isShow) {
        closeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View initView(Context context) {
        rootView = LayoutInflater.from(context)
                                 .inflate(DeviceUtils2.isPad() ? R.layout.dialog_leedi : R.layout.dialog_leedi_phone, null);
        closeView = rootView.findViewById(R.id.iv_dialog_ui_close);
        contentContainer = rootView.findViewById(R.id.fl_dialog_ui_content);
        commonImageView = rootView.findViewById(R.id.ll_dialog_common_image);
        closeView.setOnClickListener(view -> dismissOnClick(view));
        // Each call of initView asks the subclass for a fresh content view, after the shell's own
        // views are found, and adds it to the container.
        final View contentView = createContentView(context);
        contentContainer.addView(contentView);
        return rootView;
    }

    @SensorsDataInstrumented
    private void dismissOnClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected abstract View createContentView(Context context);
}
