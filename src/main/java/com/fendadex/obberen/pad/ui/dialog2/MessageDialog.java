/*
 * Two-button message dialog built from a Builder. The builder only collects title, content, button
 * texts, listeners and the cancelable flag; build() hands it to the dialog, which reads it in
 * afterInit once the views exist. The tablet or phone content layout is supplied through
 * createContentView and placed inside the BaseMessageDialog shell. Taps on confirm or cancel pass
 * the dialog to the builder's listeners, and onClick itself does not dismiss.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class MessageDialog extends BaseMessageDialog implements View.OnClickListener {
    /**
     * The dialog holds a reference to the builder and reads its fields in afterInit and onClick.
     */
    private final Builder<?> builder;
    private TextView titleView;
    private TextView contentView;
    public TextView cancelView;
    private TextView confirmView;
    private ImageView iconView;

    protected MessageDialog(Builder<?> builder) {
        super(builder.manager);
        this.builder = builder;
    }

    /**
     * Returns a raw Builder, so its chained setters return plain Builder.
     */
    public static Builder builder(FragmentManager m) {
        return Builder.create(m);
    }

    @Override
    protected void afterInit() {
        iconView = mInflate.findViewById(R.id.tv_message_icon);
        titleView = mInflate.findViewById(R.id.tv_message_title);
        contentView = mInflate.findViewById(R.id.iv_dialog_content);
        cancelView = mInflate.findViewById(R.id.tv_message_cancel);
        cancelView.setOnClickListener(this);
        confirmView = mInflate.findViewById(R.id.tv_message_confirm);
        confirmView.setOnClickListener(this);
        titleView.setText(builder.title);
        contentView.setText(builder.content);
        // Visibility and text follow the same StringUtils.isEmpty test, so a hidden button never
        // keeps old text.
        confirmView.setVisibility(StringUtils.isEmpty(builder.confirmText) ? View.GONE : View.VISIBLE);
        confirmView.setText(StringUtils.isEmpty(builder.confirmText) ? "" : builder.confirmText);
        cancelView.setVisibility(StringUtils.isEmpty(builder.cancelText) ? View.GONE : View.VISIBLE);
        cancelView.setText(StringUtils.isEmpty(builder.cancelText) ? "" : builder.cancelText);
        // Builder has no setter for dismissListeners, so this list is null unless a subclass
        // builder fills it.
        if (builder.dismissListeners != null) {
            for (CommonDialog.DismissListener listener : builder.dismissListeners) {
                addOnDismissListener(listener);
            }
        }
        // The close icon follows cancelableOverride when it is non-null, otherwise cancelable.
        // With the defaults, cancelable is true and the icon shows, while setCancelable2(false)
        // also hides it.
        setCancelable(builder.cancelable);
        if (builder.cancelableOverride != null) {
            setCloseVisible(builder.cancelableOverride);
        } else {
            setCloseVisible(builder.cancelable);
        }
    }

    @Override
    protected View createContentView(Context context) {
        // Only the inner content; the outer shell and its close icon come from
        // BaseMessageDialog.initView.
        return LayoutInflater.from(context).inflate(DeviceUtils2.isPad() ? R.layout.dialog_message : R.layout.dialog_message_phone, null);
    }


    /**
     * Nothing extra to set here; cancelable is applied in afterInit instead.
     */
    @Override
    protected void setMore(BaseDialog dialog) {

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_message_confirm) {
            OnButtonClickListener confirmListener = builder.confirmListener;
            if (confirmListener != null) {
                // The listener receives this dialog; closing it is left to the listener.
                confirmListener.onButtonClick(this);
            }
        } else if (v.getId() == R.id.tv_message_cancel || v.getId() == R.id.tv_message_cancel) {
            OnButtonClickListener cancelListener = builder.cancelListener;
            if (cancelListener != null) {
                cancelListener.onButtonClick(this);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OnButtonClickListener {
        void onButtonClick(MessageDialog dialog);
    }

    /**
     * B is the concrete builder type, so subclass builders such as OceanBuilder keep their own
     * type through the unchecked (B) this casts.
     */
    public static class Builder<B extends Builder> {
        private Boolean cancelableOverride = null;
        protected FragmentManager manager;
        /**
         * Defaults: the title 提示 and the buttons 确认 and 取消 are shown unless replaced; passing null
         * or an empty string for a button text hides that button.
         */
        protected String title = "提示";
        protected String content = "";
        protected String confirmText = "确认";
        protected String cancelText = "取消";
        protected int iconRes = bgResId;
        protected boolean cancelable = true;
        protected List<CommonDialog.DismissListener> dismissListeners;
        protected OnButtonClickListener confirmListener;
        protected OnButtonClickListener cancelListener;

        public static Builder<?> create(FragmentManager m) {
            return new Builder<>(m);
        }

        public Builder(FragmentManager m) {
            this.manager = m;
        }

        public MessageDialog build() {
            return new MessageDialog(this);
        }

        public B setTitle(String title) {
            this.title = title;
            return (B) this;
        }

        public B setContent(String content) {
            this.content = content;
            return (B) this;
        }

        public B setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return (B) this;
        }

        public B setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return (B) this;
        }

        /**
         * Only sets the builder's flag; the dialog applies it in afterInit.
         */
        public B setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        public B setCancelListener(OnButtonClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return (B) this;
        }

        public B setConfirmListener(OnButtonClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return (B) this;
        }
    }

}
