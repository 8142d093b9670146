/*
 * Shows a camp course AI report. The intent carries evaluation, camp and record ids plus a flag
 * that picks one of two view-model loads, and the result arrives through LiveData into
 * bindReportData. initView builds the score, point summary and review holders over the shared
 * content view, and adds a back button on the decor view. bindReportData hands the report to each
 * holder, then shows or hides the answer, live QR, share and certificate parts. reportData is the
 * state shared with onClick, which drops clicks until it is set.
 */
package com.fendadex.think.airecord.report;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.fendadex.common.aop.SingleClick;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.airecord.AIReportViewModel;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

@Route(path = "/airecord/aireportnew")
public class CourseAiReportActivity extends CommonActivity implements View.OnClickListener {
    private ScoreHolder scoreHolder;
    private PointSummaryHolder pointHolder;
    private ReviewHolder reviewHolder;
    private int evaluationId;
    private int campId;

    private ReportCampDataBean reportData;

    /**
     * Builds the launch intent from the application context. initData reads these same four extra
     * keys back, so a renamed key must change in both places.
     */
    public static Intent createIntent(int evaId, int campId, int recordCid, boolean vip) {
        Intent intent = new Intent(Utils.getApp(), CourseAiReportActivity.class);
        intent.putExtra("evaId", evaId);
        intent.putExtra("campId", campId);
        intent.putExtra("recordCid", recordCid);
        intent.putExtra("evaluation", vip);
        return intent;
    }

    @Override
    public void finish() {
        // Every exit, including the back button added in initView, reports RESULT_OK to the caller
        // with no data attached.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_ai_report;
    }

    @Override
    protected void initData() {
        // Missing extras default to -1 for the ids and false for the flag, so an intent not made
        // by createIntent runs the page-based load.
        evaluationId = getIntent().getIntExtra("evaId", -1);
        campId = getIntent().getIntExtra("campId", -1);
        int cid = getIntent().getIntExtra("recordCid", -1);
        boolean vip = getIntent().getBooleanExtra("evaluation", false);
        AIReportViewModel viewModel = new BaseViewModelProvider(this).get(AIReportViewModel.class);
        // The observer is registered before either load starts, so the posted result reaches
        // bindReportData.
        viewModel.getLiveData().observe(this, this::bindReportData);
        // When the flag stored under the "evaluation" key is set, the load also sends the
        // evaluation id; otherwise only the camp id and record cid are sent.
        if (vip)
            viewModel.loadCampReport(evaluationId, cid, campId);
        else
            viewModel.loadCampReportByPage(campId, cid);
    }

    /**
     * Runs on every LiveData post, and needs initView to have already created the three holders it
     * calls.
     */
    private void bindReportData(LiveDataKey key) {
        // key 4 carries the camp report data
        if (key.getKey() == 4) {
            reportData = (ReportCampDataBean) key.getValue();
            scoreHolder.bindScore(reportData, evaluationId);
            pointHolder.bind(reportData);
            reviewHolder.bindReview(reportData);
            List<ReportCampDataBean.AnswerInfoBean> answerInfo = reportData.getAnswerInfo();
            // With no answers, the three answer frames are hidden and the title image switches to
            // its second variant; a null list and an empty list are treated alike.
            if (answerInfo == null || answerInfo.isEmpty()) {
                findViewById(R.id.fl_course_ai_report_1).setVisibility(View.GONE);
                findViewById(R.id.fl_course_ai_report_2).setVisibility(View.GONE);
                findViewById(R.id.fl_course_ai_report_3).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.iv_course_ai_report_title)).setImageResource(R.drawable.ic_course_ai_report_title_2);
            }

            // The live section hidden in initView is shown here, then hidden again just below when
            // there is no demo QR code, so it ends visible only when a QR URL exists.
            findViewById(R.id.ll_course_ai_report_live_live).setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(reportData.getDemoQrcode())) {
                findViewById(R.id.iv_course_ai_report_live).setVisibility(View.GONE);
                findViewById(R.id.iv_course_ai_report_live_float).setVisibility(View.GONE);
                findViewById(R.id.ll_course_ai_report_live_live).setVisibility(View.GONE);
            }

            // Share buttons get listeners only when a share URL exists; otherwise their clicks
            // never reach onClick.
            if (!TextUtils.isEmpty(reportData.getShareUrl())) {
                findViewById(R.id.iv_course_ai_report_share_top).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_course_ai_report_share_bottom).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_course_ai_report_share_top).setOnClickListener(this);
                findViewById(R.id.iv_course_ai_report_share_bottom).setOnClickListener(this);
            }

            // Only a value of exactly 1 makes the certificate clickable; any other value swaps in
            // the second button image and adds no listener.
            if (reportData.getFinishCampCourse() == 1) {
                findViewById(R.id.iv_course_ai_report_graduation_certificate).setOnClickListener(this);
            } else {
                ((ImageView) findViewById(R.id.iv_course_ai_report_graduation_certificate)).setImageResource(R.drawable.btn_course_ai_report_graduate_2);
            }

            NestedScrollView root = findViewById(R.id.root_layout);
            // Shows the floating live button once the scroll offset reaches the scroll view's own
            // height. For example, with a height of 1200 px, y 1300 shows it and y 600 hides it.
            // It becomes INVISIBLE rather than GONE, so it keeps its layout space.
            root.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, ox, oy) -> {
                if (!TextUtils.isEmpty(reportData.getDemoQrcode())) {
                    findViewById(R.id.iv_course_ai_report_live_float).setVisibility(y >= v.getHeight() ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    @Override
    protected void initView() {
        View contentView = findViewById(R.id.cl_root_course);
        scoreHolder = new ScoreHolder(contentView);
        pointHolder = new PointSummaryHolder(contentView);
        reviewHolder = new ReviewHolder(contentView);
        // The back button sits on the window's decor view, outside the scrolling layout, so it
        // stays put while the report scrolls; -2 is WRAP_CONTENT and the 30 margins are raw
        // pixels.
        FrameLayout dv = (FrameLayout) getWindow().getDecorView();
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.ic_back);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.topMargin = 30;
        params.leftMargin = 30;
        back.setLayoutParams(params);
        dv.addView(back);
        back.setOnClickListener(this::onBackClick);
        // Kept hidden until bindReportData knows whether a demo QR code exists.
        findViewById(R.id.ll_course_ai_report_live_live).setVisibility(View.GONE);
        findViewById(R.id.iv_course_ai_report_live).setOnClickListener(this);
        findViewById(R.id.iv_course_ai_report_live_float).setOnClickListener(this);
        findViewById(R.id.iv_course_ai_report_close).setOnClickListener(this);
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // Clicks that come before the report arrives are dropped, since every branch reads
        // reportData.
        if (reportData == null) return;
        int id = v.getId();
        if (id == R.id.iv_course_ai_report_graduation_certificate) {
            new GraduationCertificateDialog(this, reportData).show();
        } else if (id == R.id.iv_course_ai_report_live || id == R.id.iv_course_ai_report_live_float) {
            // Live and share both load into the same code image and show the same overlay, so the
            // overlay holds whichever image was clicked last.
            Glide.with(this).load(reportData.getDemoQrcode()).into(((ImageView) findViewById(R.id.iv_course_ai_report_code)));
            findViewById(R.id.fl_course_ai_report_code).setVisibility(View.VISIBLE);
            PageEvent.trackEventLastWith(123, "campID", campId, "evaID", evaluationId);
        } else if (id == R.id.iv_course_ai_report_close) {
            // Close only hides the overlay; the loaded image stays in the view until the next load
            // replaces it.
            findViewById(R.id.fl_course_ai_report_code).setVisibility(View.GONE);
        } else if (id == R.id.iv_course_ai_report_share_top || id == R.id.iv_course_ai_report_share_bottom) {
            Glide.with(this).load(reportData.getShareUrl()).into(((ImageView) findViewById(R.id.iv_course_ai_report_code)));
            findViewById(R.id.fl_course_ai_report_code).setVisibility(View.VISIBLE);
        }
    }
}
