/*
 * Shows a full-screen, non-cancelable end-of-lesson report built from a CourseReportBean, and
 * forwards its three buttons to a CourseReportListener. The constructor picks a pad or phone
 * layout, looks up the views, then binds the report. Callers can then chain hideStatsForMakeUp and
 * setListener. The QR bitmap kept during binding is what the share button later hands to the
 * listener.
 */
package com.fendadex.think.airecord.lesson;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.bean.CourseReportBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class CourseReportDialog extends ToastDialogBuilder<CourseReportDialog>
        implements View.OnClickListener {

    private EasyTextView titleView;
    private TextView operationView;
    private TextView learnedView;
    private TextView starsView;
    private TextView courseTimeView;
    private TextView courseStarsView;
    private TextView courseTimeTotalView;
    private ImageView shareView;
    private TextView starsTipsView;
    private TextView courseStarsTipsView;
    /**
     * Set only when the report carries a QR code; it stays null otherwise, and onClick then skips
     * onShare.
     */
    private Bitmap qrCodeBitmap;
    /**
     * May stay null; every callback in onClick checks it first.
     */
    private CourseReportListener listener;

    public CourseReportDialog(FragmentActivity activity, CourseReportBean report) {
        super(activity);
        // Both layouts must contain every id looked up in initViews, or findViewById returns null
        // and binding throws.
        setContentView(DeviceUtils2.isPad() ? R.layout.dialog_congratulate : R.layout.dialog_congratulate_phone);
        setWidth(-1);
        setHeight(-1);
        setGravity(Gravity.CENTER);
        // Cancel is turned off, so the dialog is meant to be left through its buttons, each of
        // which calls dismiss.
        setCancelable(false);
        // initViews must run before bindReport, because binding writes through the fields it
        // fills; in the other order the first setText throws a NullPointerException.
        initViews();
        bindReport(report);
    }

    private void bindReport(CourseReportBean report) {
        // The share icon is made visible only here; without a QR code it keeps whatever visibility
        // the layout gives it.
        if (report.getQrCode() != null) {
            qrCodeBitmap = report.getQrCode();
            shareView.setVisibility(View.VISIBLE);
        }
        String courseName = report.getChapterName();
        String text = StringUtils.getString(R.string.report_finish_course, courseName);
        titleView.setText(text);
        // Counts are wrapped in String.valueOf so they show as text; a number passed straight to
        // setText would be read as a string resource id.
        operationView.setText(String.valueOf(report.getOperNum()));
        learnedView.setText(String.valueOf(report.getStudyTotal()));
        starsView.setText(String.valueOf(report.getStarNum()));
        courseStarsView.setText(report.getStarTotal());
        courseTimeView.setText(report.getLearningTime());
        courseTimeTotalView.setText(report.getLearningTimeTotal());
    }


    private void initViews() {
        titleView = findViewById(R.id.tv_name_lesson_report);
        operationView = findViewById(R.id.tv_operation_lesson_report);
        learnedView = findViewById(R.id.tv_has_learn_lesson_report);
        starsView = findViewById(R.id.tv_stars_count_lesson_report);
        courseTimeView = findViewById(R.id.tv_course_time_lesson_report);
        courseStarsView = findViewById(R.id.tv_course_stars_count_lesson_report);
        courseTimeTotalView = findViewById(R.id.tv_course_time_total_lesson_report);
        shareView = findViewById(R.id.iv_share_lesson_report);
        starsTipsView = findViewById(R.id.tv_stars_count_tips_lesson_report);
        courseStarsTipsView = findViewById(R.id.tv_course_stars_count_tips_lesson_report);
        shareView.setOnClickListener(this);
        findViewById(R.id.iv_close_lesson_report).setOnClickListener(this);
        findViewById(R.id.tv_again_lesson_report).setOnClickListener(this);
    }

    /**
     * Only the exact string "AiMakeUpLessonFragment" hides the four star views; any other value,
     * including null, leaves them shown. Returns this for chaining.
     */
    public CourseReportDialog hideStatsForMakeUp(String destination) {
        if ("AiMakeUpLessonFragment".equals(destination)) {
            starsTipsView.setVisibility(View.GONE);
            courseStarsTipsView.setVisibility(View.GONE);
            courseStarsView.setVisibility(View.GONE);
            starsView.setVisibility(View.GONE);
        }
        return this;
    }

    public CourseReportDialog setListener(CourseReportListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * "Again" dismisses first and then calls onAgain. Share calls onShare only when both a
     * listener and a QR bitmap exist, then onClose, then dismisses. Any other id, such as the
     * close icon, calls onClose and dismisses. Every branch then reports the click to SensorsData.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_again_lesson_report) {
            dismiss();
            if (listener != null) listener.onAgain();
        } else if (viewId == R.id.iv_share_lesson_report) {
            // Sharing without a QR bitmap skips onShare without notice but still closes the
            // dialog.
            if (listener != null && qrCodeBitmap != null) {
                listener.onShare(qrCodeBitmap);
            }
            if (listener != null) listener.onClose();
            dismiss();
        } else {
            if (listener != null) listener.onClose();
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
