/*
 * Builds a message popup with an optional icon, title, message and up to two buttons, using a pad
 * or phone layout. Setters return this for chaining, and create refuses to build when the message
 * is empty. Both buttons share one click handler that reports confirm or cancel to the
 * DialogButtonListener and then dismisses unless auto-dismiss was turned off. Dismissal, from a
 * button or a direct call, first notifies the DismissListener and then closes through the base
 * builder.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class MessageDialog extends DialogDrawables.LeediDialogBuilder<MessageDialog>
        implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView confirmView;
    private ImageView iconView;
    private DismissListener dismissListener;
    private DialogButtonListener buttonListener;
    /**
     * When false, button clicks only notify the listener and the caller must dismiss the dialog.
     */
    private boolean autoDismiss = true;
    private boolean randomTag;


    @Override
    protected String getDialogTag() {
        // With randomTag on, each call returns a fresh Math.random string in place of the base
        // builder's tag.
        if (randomTag) {
            return String.valueOf(Math.random());
        }
        return super.getDialogTag();
    }

    /**
     * Delegates to the activity constructor using the fragment's host activity.
     */
    public MessageDialog(final BaseFragment fragment) {
        this(fragment.getBaseActivity());
    }

    public MessageDialog(FragmentActivity activity) {
        super(activity);
        setContentLayout(DeviceUtils2.isPad() ? R.layout.dialog_message : R.layout.dialog_message_phone);
        iconView = findViewById(R.id.tv_message_icon);
        titleView = findViewById(R.id.tv_message_title);
        messageView = findViewById(R.id.iv_dialog_content);
        cancelView = findViewById(R.id.tv_message_cancel);
        confirmView = findViewById(R.id.tv_message_confirm);
        // The title starts hidden and appears only once setTitle is called.
        titleView.setVisibility(View.GONE);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public MessageDialog setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public MessageDialog setRandomTag(boolean randomTag) {
        this.randomTag = randomTag;
        return this;
    }

    public MessageDialog setIconResource(@DrawableRes int drawableRes) {
        return setIcon(getDrawable(drawableRes));
    }

    public MessageDialog setTitle(@StringRes int resId) {
        return setTitle(getText(resId));
    }

    public MessageDialog setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public MessageDialog setMessage(int resId) {
        return setMessage(getString(resId));
    }

    public MessageDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    @Override
    public BaseDialog create() {
        // An empty message aborts creation with IllegalArgumentException, so setMessage must come
        // before create.
        if ("".equals(messageView.getText().toString())) {
            throw new IllegalArgumentException("Dialog message not null");
        }
        return super.create();
    }

    public MessageDialog setConfirmText(int resId) {
        return setConfirmText(getString(resId));
    }

    public MessageDialog setConfirmText(CharSequence text) {
        confirmView.setText(text);
        // Null or empty text hides the button; for example setConfirmText(null) leaves a dialog
        // with no confirm button.
        confirmView.setVisibility(text == null || "".equals(text.toString()) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MessageDialog setCancelText(CharSequence text) {
        cancelView.setText(text);
        // The same rule applies to cancel; with both texts null, as the download failure dialog
        // sets them, no buttons remain.
        cancelView.setVisibility(text == null || "".equals(text.toString()) ? View.GONE : View.VISIBLE);
        return this;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The listener gets the underlying Dialog before dismiss runs, so it still refers to an
        // open dialog.
        if (buttonListener != null) {
            if (v == confirmView) {
                buttonListener.onConfirm(getDialog());
            } else if (v == cancelView) {
                buttonListener.onCancel(getDialog());
            }
        }
        if (autoDismiss) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public MessageDialog setSuccessIcon() {
        setIconResource(R.drawable.ic_success);
        return this;
    }

    public MessageDialog setErrorIcon() {
        setIconResource(R.drawable.ic_error);
        return this;
    }

    public MessageDialog setDismissListener(final DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }


    public MessageDialog setButtonListener(final DialogButtonListener listener) {
        this.buttonListener = listener;
        return this;
    }

    /**
     * A null drawable hides the icon view instead of clearing its image.
     */
    public MessageDialog setIcon(Drawable icon) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public void dismiss() {
        // Runs before super.dismiss, so the listener is notified while the dialog is still open.
        if (dismissListener != null) {
            dismissListener.onDismiss(getDialog());
        }
        super.dismiss();
    }

    /**
     * Reports false when no Dialog has been created yet, instead of failing on a null.
     */
    public boolean isShowing2() {
        if (getDialog() != null) {
            return getDialog().isShowing();
        }
        return false;
    }
}
