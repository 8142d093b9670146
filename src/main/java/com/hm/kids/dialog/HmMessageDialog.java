/*
 * Builds a message dialog with confirm and cancel buttons. The Builder collects the title,
 * message, button texts, click callbacks and cancelable flag, and build() copies them into a new
 * HmMessageDialog through its setters. initView then inflates the layout, writes the stored title
 * and message into their views, hides any button wrapper whose text is empty, and wires the click
 * handlers. The fields are read only at inflate time, so every value must be set before the view
 * is created. Each button click runs its optional callback, dismisses the dialog and reports the
 * click to the Sensors Analytics SDK.
 */
package com.hm.kids.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.hm.kids.R;
import com.hm.kids.utils.HmResourcesUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * @explain 通用对话框
 */
public class HmMessageDialog extends HmBaseDialog {

    private TextView mTitleView, mMessageView;
    private CharSequence title, message;
    private Button mConfirmButton, mCancelButton;

    /**
     * Button labels; a null or empty label hides the matching button wrapper in initView.
     */
    private String mConfirmText, mCancelText;
    private View mConfirmButtonWarp, mCancelButtonWarp, mIvClose;


    /**
     * Optional callbacks; a null callback still lets its button dismiss the dialog.
     */
    private OnViewClickListener mCancelClickListener, mConfirmClickListener;

    public HmMessageDialog(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Entry point for callers; the Builder keeps the activity to resolve string resources and to
     * get its support FragmentManager when build() runs.
     */
    public static Builder newBuild(FragmentActivity activity) {

        return new Builder(activity);

    }

    /**
     * Called once from initView after every view is found; the button and icon fields are null
     * before that.
     */
    private void registerListener() {

        // The close icon only dismisses the dialog and runs no callback; initView makes it
        // INVISIBLE.
        mIvClose.setOnClickListener(v -> {
            dismiss();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The callback runs before dismiss() is called and receives this dialog as its
                // argument.
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(HmMessageDialog.this);
                }

                dismiss();

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (mCancelClickListener != null) {
                    mCancelClickListener.onClick(HmMessageDialog.this);
                }
                dismiss();

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }


    /**
     * These setters are private, so only Builder.build() can reach them; a built dialog's button
     * texts and callbacks can't be changed from outside.
     */
    private void setCancelClickListener(OnViewClickListener cancelClickListener) {
        mCancelClickListener = cancelClickListener;
    }

    private void setCancelText(String cancelText) {
        this.mCancelText = cancelText;
    }

    private void setConfirmClickListener(OnViewClickListener confirmClickListener) {
        mConfirmClickListener = confirmClickListener;
    }

    private void setConfirmText(String confirmText) {
        this.mConfirmText = confirmText;
    }

    @Override
    protected View initView(Context context) {
        // Inflated with a null parent; the returned tree is this dialog's view, and the stored
        // fields are read into it just once, here.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hm_message_dialog, null, false);

        mIvClose = view.findViewById(R.id.hm_messDialogCloseIcon);
        mIvClose.setVisibility(View.INVISIBLE);
        mTitleView = view.findViewById(R.id.hm_messDialogTitle);
        mMessageView = view.findViewById(R.id.hm_messDialogText);
        mConfirmButtonWarp = view.findViewById(R.id.hm_messDialogConfirmWarp);
        mCancelButtonWarp = view.findViewById(R.id.hm_messDialogCancelWarp);
        mConfirmButton = view.findViewById(R.id.hm_messDialogConfirmButton);
        mCancelButton = view.findViewById(R.id.hm_messDialogCancelButton);

        mTitleView.setText(title);
        mMessageView.setText(message);

        // Only the wrapper is hidden, and the text is still set below. For example,
        // setConfirmText("OK") with no cancel text shows only the confirm button; with neither
        // set, no button is shown.
        if (TextUtils.isEmpty(mCancelText)) {
            mCancelButtonWarp.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mConfirmText)) {
            mConfirmButtonWarp.setVisibility(View.GONE);
        }

        mCancelButton.setText(mCancelText);
        mConfirmButton.setText(mConfirmText);

        // Registered only after the button and icon fields are assigned above, because the
        // listeners are attached to those views.
        registerListener();
        return view;
    }


    /**
     * Only stores the text; an already inflated view keeps its old message.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Click callback; it gets the dialog itself so the handler can act on it.
     */
    public interface OnViewClickListener {
        void onClick(HmMessageDialog dialog);
    }

    public static class Builder {
        private FragmentActivity activity;
        /**
         * Title and message default to empty strings, so an unset one shows blank. cancelText and
         * confirmText default to null, which hides both buttons unless they are set.
         */
        private CharSequence message = "";
        private CharSequence title = "";
        private String cancelText, confirmText;
        private OnViewClickListener cancelClickListener, confirmClickListener;
        /**
         * Defaults to false, so build() passes false unless setCancelable(true) was called.
         */
        private boolean cancelable;

        public Builder(FragmentActivity activity) {
            this.activity = activity;

        }

        public HmMessageDialog build() {

            // Uses the activity's support FragmentManager, so the activity given to the
            // constructor must not be null.
            HmMessageDialog dialog = new HmMessageDialog(activity.getSupportFragmentManager());

            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelText(cancelText);
            dialog.setConfirmText(confirmText);
            dialog.setConfirmClickListener(confirmClickListener);
            dialog.setCancelClickListener(cancelClickListener);
            dialog.setCancelable(cancelable);

            return dialog;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Resource overloads resolve the string at once through HmResourcesUtil with the stored
         * activity. The String and int overloads write the same field, so the last call wins.
         */
        public Builder setConfirmText(int resources) {
            this.confirmText = HmResourcesUtil.getString(activity, resources);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOnCancelClickListener(OnViewClickListener cancelClickListener) {
            this.cancelClickListener = cancelClickListener;
            return this;
        }

        public Builder setOnConfirmClickListener(OnViewClickListener confirmClickListener) {
            this.confirmClickListener = confirmClickListener;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(int resources) {

            this.cancelText = HmResourcesUtil.getString(activity, resources);
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setMessage(int resources) {
            this.message = HmResourcesUtil.getString(activity, resources);
            return this;
        }

        public Builder setTitle(int resources) {
            this.title = HmResourcesUtil.getString(activity, resources);
            return this;
        }

    }


}
