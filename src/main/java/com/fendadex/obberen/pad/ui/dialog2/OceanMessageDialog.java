/*
 * Message dialog variant with its own layout showing a title, an image and confirm and cancel
 * buttons. It replaces initView with dialog_ocean_message, so the BaseMessageDialog shell and
 * createContentView are not used. It also replaces afterInit without calling super, so only the
 * title, the image and the cancelable flag come from the OceanBuilder. Content and button texts
 * are not shown, and their builder setters are marked deprecated.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class OceanMessageDialog extends MessageDialog {
    /**
     * Same object as the parent's builder, held with its OceanBuilder type to reach iconRes2.
     */
    private final OceanBuilder builder2;
    private TextView titleView3;
    private ImageView iconView2;
    private View cancelView2;
    private View confirmView2;

    protected OceanMessageDialog(OceanBuilder builder) {
        super(builder);
        this.builder2 = builder;
    }

    /**
     * Returns an OceanBuilder, so build() yields an OceanMessageDialog.
     */
    public static OceanBuilder builder3(FragmentManager m) {
        return new OceanBuilder(m);
    }

    @Override
    protected void afterInit() {
        // The view fields used here are set in initView, so this depends on initView running
        // first.
        cancelView2.setOnClickListener(this);
        confirmView2.setOnClickListener(this);
        titleView3.setText(builder2.title);
        // iconRes2 is 0 unless setIconRes was called.
        iconView2.setImageResource(builder2.iconRes2);
        // Nothing here changes the close icon's visibility; cancelable only sets the dialog's
        // flag.
        setCancelable(builder2.cancelable);
    }

    @Override
    protected View initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_ocean_message, null);
        titleView3 = inflate.findViewById(R.id.tv_message_title);
        iconView2 = inflate.findViewById(R.id.iv_dialog_content);
        cancelView2 = inflate.findViewById(R.id.tv_message_cancel);
        confirmView2 = inflate.findViewById(R.id.tv_message_confirm);
        // The close icon dismisses directly and calls no builder listener.
        inflate.findViewById(R.id.iv_dialog_ui_close).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return inflate;
    }

    @Override
    protected void setMore(BaseDialog dialog) {

    }

    /**
     * Same routing as the parent: each tap passes this dialog to the matching builder listener
     * without dismissing.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_message_confirm) {
            MessageDialog.OnButtonClickListener confirmListener = builder2.confirmListener;
            if (confirmListener != null) {
                confirmListener.onButtonClick(this);
            }
        } else if (v.getId() == R.id.tv_message_cancel) {
            MessageDialog.OnButtonClickListener cancelListener1 = builder2.cancelListener;
            if (cancelListener1 != null) {
                cancelListener1.onButtonClick(this);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Extends Builder with itself as B, so inherited setters such as setTitle return OceanBuilder.
     */
    public static class OceanBuilder extends MessageDialog.Builder<OceanBuilder> {
        private int iconRes2;

        /**
         * Protected; code outside the package that is not a subclass gets one through builder3.
         */
        protected OceanBuilder(FragmentManager m) {
            super(m);
        }

        @Override
        public OceanMessageDialog build() {
            return new OceanMessageDialog(this);
        }

        @Deprecated
        @Override
        public OceanBuilder setCancelText(String cancelText) {
            return super.setCancelText(cancelText);
        }

        @Deprecated
        @Override
        public OceanBuilder setConfirmText(String confirmText) {
            return super.setConfirmText(confirmText);
        }

        public OceanBuilder setIconRes(@DrawableRes int iconRes) {
            this.iconRes2 = iconRes;
            return this;
        }

        @Deprecated
        @Override
        public OceanBuilder setContent(String content) {
            return super.setContent(content);
        }
    }
}
