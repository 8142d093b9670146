/*
 * Shows a wrap-content popup with a course completion percentage, drawn as text, a standard
 * progress bar and a TBProgressView all set to the same value. After layout, the percentage label
 * group is shifted right along the bar so it follows the fill level. The shift needs measured
 * widths, so it runs in a posted Runnable rather than directly in the constructor. The close icon
 * dismisses the dialog and then reports the click to Sensors Analytics.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.view.TBProgressView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 学习进度弹框
 */
public final class CourseProgressDialog extends ToastDialogBuilder<CourseProgressDialog> {


    private TextView progressText;
    private ProgressBar progressBar;
    private TBProgressView tbProgressView;
    private View closeView;
    private ViewGroup updateLayout;
    private ViewGroup progressLayout;
    /**
     * Pixels of left margin per percent; 0 means not yet computed, and it stays 0 when either
     * layout measured 0 wide, which leaves the label unshifted.
     */
    private float marginScale = 0;


    /**
     * @param completePercent 百分数
     */
    public CourseProgressDialog(FragmentActivity activity, final int completePercent) {
        super(activity);
        setContentView(R.layout.dialog_course_learning_way);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.pb_progress);
        tbProgressView = findViewById(R.id.pb_tb_progress);
        closeView = findViewById(R.id.iv_close);
        progressLayout = findViewById(R.id.layout_progress);
        updateLayout = findViewById(R.id.layout_update);
        progressText.setText(completePercent + "%");
        progressBar.setProgress(completePercent);
        tbProgressView.setProgress(completePercent);
        // Posting defers the work until after the view is laid out, since getWidth returns 0
        // before that; for 0% nothing moves and the label keeps its layout position.
        progressText.post(new Runnable() {
            @Override
            public void run() {
                if (completePercent > 0) {
                    if (marginScale == 0) {
                        int lw = updateLayout.getWidth();
                        int pw = progressLayout.getWidth();
                        if (lw > 0 && pw > 0) {
                            // The label can travel the container width minus its own width across
                            // 0–100%: with lw 600 and pw 100 the scale is 5.0, so 40% gives a left
                            // margin of 200.
                            marginScale = (lw - pw) * 1F / 100;
                        }
                    }
                    // The cast requires progressLayout's parent to be a FrameLayout;
                    // setLayoutParams is called again so the changed margin takes effect in the
                    // next layout.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
                    layoutParams.leftMargin = (int) (completePercent * marginScale);
                    progressLayout.setLayoutParams(layoutParams);
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
