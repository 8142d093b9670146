/*
 * Builds a centered dialog that cannot be canceled and opens with a scale animation; its commit
 * button closes it. Callers may chain showSuccessHint() after construction to replace the message
 * text with the success hint.
 */
package com.fendadex.think.mainpage.feedback;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;

public final class FeedbackSuccessDialog extends DialogDrawables.LeediDialogBuilder<FeedbackSuccessDialog> {
    public FeedbackSuccessDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_feedback);
        setAnimStyle(BaseDialog.AnimStyle.SCALE);
        setGravity(Gravity.CENTER);
        // With cancelation turned off, the commit button's listener below is the way this class
        // itself provides to close the dialog.
        setCancelable(false);

        findViewById(R.id.tv_feedback_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * Returns this so it can be chained onto the constructor call before the dialog is shown.
     */
    public FeedbackSuccessDialog showSuccessHint() {
        TextView tvMessage = (TextView) findViewById(R.id.tv_feedback_message);
        tvMessage.setText(R.string.device_test_feedback_help_success_hint2);
        return this;
    }
}
