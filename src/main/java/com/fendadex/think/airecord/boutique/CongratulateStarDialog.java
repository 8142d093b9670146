/*
 * Builds a full-screen summary dialog from a course report. The constructor chooses a pad or phone
 * layout, looks up every view, then fills them with the report's counts, times, chapter title,
 * avatar, optional homework button, optional QR share area and an 8-column chapter grid. Button
 * clicks become calls on a CongratulateStarListener. The again and finish buttons dismiss the
 * dialog first; the share and homework buttons leave it open.
 */
package com.fendadex.think.airecord.boutique;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.CourseReportBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class CongratulateStarDialog extends ToastDialogBuilder<CongratulateStarDialog> implements View.OnClickListener {

    private RecyclerView summaryList;
    private ImageView headView;
    private TextView operationView;
    private TextView starsView;
    private TextView studyTimeView;
    private TextView hasLearnView;
    private TextView starsCountView;
    private TextView timeCountView;
    private TextView courseContentView;
    private TextView homeworkView;
    private ViewGroup shareView;

    /**
     * Set only when the report carries a QR code. The share click reads it later.
     */
    private Bitmap qrCode;
    /**
     * Copied from the report so the homework click can pass it to the listener.
     */
    private int onlineWorkId;
    private CongratulateStarListener listener;

    public CongratulateStarDialog(FragmentActivity activity, CourseReportBean report) {
        super(activity);
        int layout = DeviceUtils2.isPad() ? R.layout.dialog_congratulate_star : R.layout.dialog_congratulate_star_phone;
        setContentView(layout);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // bindViews must run before bindReport, because bindReport writes into the view fields
        // that bindViews assigns; in the other order those fields would still be null.
        bindViews();
        bindReport(report);
    }

    private void bindReport(CourseReportBean report) {
        // 设置头像
        if (RouterServices.getLoginService().isLoggedIn()) {
            String url = RouterServices.getLoginService().getAvatar();
            ((com.bumptech.glide.RequestBuilder) Glide.with(headView.getContext()).load(url)
                    .apply(new com.bumptech.glide.request.RequestOptions().transform(new CenterCrop()))
                    .placeholder(R.mipmap.ic_launcher_foreground)).into(headView);
        }
        // 设置文本内容，标题颜色
        String text = "\"" + report.getChapterName() + "\"";
        String content = StringUtils.getString(R.string.report_finish_course, text);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // The span assumes the quoted name starts three characters into the formatted string, and
        // it colours text.length() + 1 characters from there. For the name "Loop" the quoted text
        // has 6 characters, so characters 3 to 9 are coloured. The guard only colours when the
        // formatted string is longer than 8 characters.
        if (report.getChapterName().length() + 3 + 1 < content.length()) {
            int color = com.blankj.utilcode.util.ColorUtils.getColor(R.color.bg_FF9601);
            builder.setSpan(new ForegroundColorSpan(color), 3, text.length() + 3 + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        courseContentView.setText(builder);
        // 综合操作
        operationView.setText(StringUtils.getString(R.string.report_operation_count_add, String.valueOf(report.getOperNum())));
        // 获得小星星
        starsView.setText(StringUtils.getString(R.string.report_class_stars_count_add, String.valueOf(report.getStarNum())));
        // 总共学习了
        hasLearnView.setText(StringUtils.getString(R.string.report_has_study_count_add, String.valueOf(report.getStudyNum())));
        // 称号处，目前显示总计获得星星数
        starsCountView.setText(StringUtils.getString(R.string.report_course_stars_count_add, report.getStarTotal()));
        // 本节课时长
        studyTimeView.setText(StringUtils.getString(R.string.report_course_time_long_add, report.getLearningTime()));
        // 总学习时间
        timeCountView.setText(StringUtils.getString(R.string.report_course_time_total_add, report.getLearningTimeTotal()));
        // 是否有作业
        onlineWorkId = report.getOnlineWorkId();
        // Ids of 0 or below hide the homework button, so its click can only happen for a positive
        // id.
        homeworkView.setVisibility(onlineWorkId > 0 ? View.VISIBLE : View.GONE);
        // 二维码
        if (report.getQrCode() != null) {
            // Without a QR code, the share area keeps its layout visibility and the share click
            // does nothing.
            qrCode = report.getQrCode();
            shareView.setVisibility(View.VISIBLE);
        }
        // 目录列表
        summaryList.setHasFixedSize(true);
        // Eight chapter cells per row. The fixed-size flag tells RecyclerView that item changes do
        // not resize the list itself.
        summaryList.setLayoutManager(new GridLayoutManager(summaryList.getContext(), 8));
        summaryList.setAdapter(new CongratulateStarDialog$SummaryAdapter(summaryList.getContext(), report.getChapterList()));
    }

    private void bindViews() {
        summaryList = findViewById(R.id.rl_list_summary);
        headView = findViewById(R.id.iv_head_summary);

        operationView = findViewById(R.id.tv_operation_summary);
        starsView = findViewById(R.id.tv_stars_summary);
        studyTimeView = findViewById(R.id.tv_study_time_summary);
        hasLearnView = findViewById(R.id.tv_has_learn_summary);
        starsCountView = findViewById(R.id.tv_stars_count_summary);
        timeCountView = findViewById(R.id.tv_time_count_summary);
        courseContentView = findViewById(R.id.tv_course_content_summary);

        homeworkView = findViewById(R.id.tv_homework_summary);
        shareView = findViewById(R.id.ll_share_report);

        // Every clickable view routes to this dialog's onClick, which tells them apart by view id.
        findViewById(R.id.tv_finish_summary).setOnClickListener(this);
        findViewById(R.id.tv_again_summary).setOnClickListener(this);
        homeworkView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    /**
     * The listener is read only at click time, so it can be attached after construction; the
     * return value allows chaining.
     */
    public CongratulateStarDialog setListener(CongratulateStarListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Replay dismisses the dialog before notifying, and it still dismisses when no listener is
        // set.
        if (v.getId() == R.id.tv_again_summary) {
            dismiss();
            if (listener != null) {
                listener.onAgain();
            }
        } else if (v.getId() == R.id.ll_share_report) {
            // Sharing keeps the dialog open and needs both a QR code and a listener.
            if (qrCode != null && listener != null) {
                listener.onShare(qrCode);
            }
        } else if (v.getId() == R.id.tv_homework_summary) {
            if (listener != null) {
                listener.onHomework(onlineWorkId);
            }
        } else {
            // Any id not matched above, including the finish button, dismisses the dialog and
            // reports onFinish.
            dismiss();
            if (listener != null) {
                listener.onFinish();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
