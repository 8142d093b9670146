/*
 * Shows an evaluation report: initData loads it by id through ReportViewModel, choosing the
 * subject report when the review flag is set, and onReportLoaded binds the result to three report
 * sections that initView creates over the root layout. initView also adds a back button onto the
 * window's decor view and loads the section backgrounds. Every back press reports RESULT_OK to the
 * caller. Clicks on a recommended evaluation either open that evaluation's report or start the
 * evaluation, depending on the button's text.
 */
package com.fendadex.think.evaluation.old;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.image.ViewLoader;
import com.fendadex.think.evaluation.R;
import com.fendadex.think.evaluation.ReportViewModel;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Route(path = "/evaluation/exareport")
public class ExaminationReportActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Report sections built in initView over the shared root view; onReportLoaded binds each of
     * them, so they must exist before the report arrives.
     */
    private GradeReportHolder llReportGrade;

    private CorrectRateReport chartReportCorrectRate;

    private AbilityReportCharts chartReportAbility;
    private ReportDataBean reportDataBean;

    /**
     * Review flag from the "type" extra; it is passed to the grade and ability sections, and in
     * initData it chooses which report is loaded.
     */
    private boolean isReview;

    /**
     * type true means review, which loads the subject report instead of the regular one.
     */
    public static Intent newIntent(int id, boolean type) {
        Intent intent = new Intent(Utils.getApp(), ExaminationReportActivity.class);
        intent.putExtra("ExaminationReportActivity.evaId", id);
        intent.putExtra("ExaminationReportActivity.type", type);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_examination_report;
    }

    @Override
    protected void initData() {
        // A missing id extra gives -1, which is still passed to the load call.
        final int reportId = getIntent().getIntExtra("ExaminationReportActivity.evaId", -1);
        ReportViewModel reportViewModel = new BaseViewModelProvider(this).get(ReportViewModel.class);
        // The observer captures reportId so the correct-rate section receives it along with the
        // report.
        reportViewModel.getLiveData().observe(this, (key) -> onReportLoaded(reportId, key));
        boolean isReview = getIntent().getBooleanExtra("ExaminationReportActivity.type", false);
        if (isReview) {
            reportViewModel.loadSubjectReport(reportId);
        } else {
            reportViewModel.loadReport(reportId);
        }
    }

    private void onReportLoaded(int reportId, LiveDataKey key) {
        // Only key 1 carries a ReportDataBean; other keys are ignored.
        if (key.getKey() == 1) {
            reportDataBean = (ReportDataBean) key.getValue();
            llReportGrade.bind(reportDataBean);
            chartReportCorrectRate.bindReport(reportDataBean, reportId);
            chartReportAbility.bindReport(reportDataBean);
            String qrCode = reportDataBean.getQrcodePath();
            final String activityUrl = reportDataBean.getActivityUrl();
            // The sign-up block stays hidden unless both the QR code path and the activity URL are
            // non-empty; the URL is captured for the tap handler.
            if (!TextUtils.isEmpty(qrCode) && !TextUtils.isEmpty(activityUrl)) {
                findViewById(R.id.ll_activity).setVisibility(View.VISIBLE);
                Glide.with(this).load(qrCode).into(((ImageView) findViewById(R.id.iv_qrCode)));
                findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        KlzzNavigator.getInstance(ExaminationReportActivity.this.getApplicationContext()).toMainPageByState(activityUrl, false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    @Override
    protected void initView() {
        View rootView = findViewById(R.id.cl_root_report);
        this.isReview = getIntent().getBooleanExtra("ExaminationReportActivity.type", false);
        llReportGrade = new GradeReportHolder(rootView, isReview, this);
        chartReportCorrectRate = new CorrectRateReport(rootView);
        chartReportAbility = new AbilityReportCharts(rootView, isReview);
        // The decor view is cast to FrameLayout and the back button is added straight onto it, so
        // it sits above the layout; the 30 margins are raw pixels, not dp.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        ImageView ivBack = new ImageView(this);
        ivBack.setImageResource(R.drawable.ic_back);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 30;
        params.leftMargin = 30;
        ivBack.setLayoutParams(params);
        decorView.addView(ivBack);
        ivBack.setOnClickListener(this::onBackClick);
        ViewLoader.loadBackground(findViewById(R.id.view_main_while_report), R.drawable.bg_white_report);
        ViewLoader.loadBackground(findViewById(R.id.view_bg_suggest), R.drawable.bg_card_report);
        ViewLoader.loadBackground(findViewById(R.id.view_chart_bg_report), R.drawable.bg_chart_report);
        ViewLoader.loadBackground(findViewById(R.id.view_knowledge_map_report), R.drawable.bg_chart_detail_report);
        ViewLoader.loadBackground(findViewById(R.id.view_ability_map_report), R.drawable.bg_chart_detail_report);
    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        onBackPressedSupport();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onBackPressedSupport() {
        // Setting RESULT_OK before the default back handling means every exit through back,
        // including the added button, returns OK.
        setResult(RESULT_OK);
        super.onBackPressedSupport();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_go_report) {
            String reportGo = getResources().getString(R.string.report_go_check);
            // Views with id tv_go_report hold a RecommendEva as their tag.
            ReportDataBean.RecommendEva tag = (ReportDataBean.RecommendEva) v.getTag();
            String go = ((TextView) v).getText().toString();
            // A label equal to report_go_check opens the recommended evaluation's report with this
            // screen's review flag and returns after tracking; any other label starts that
            // evaluation instead.
            if (go.equals(reportGo)) {
                KlzzNavigator.getInstance(this).toExaminationReport(tag.getId(), getIntent().getBooleanExtra("ExaminationReportActivity.type", false));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // null2Length0 turns a null name, code or game URL into an empty string before it is
            // passed on.
            KlzzNavigator.getInstance(this).toEvaluationWithJson(tag.getId(), 4, StringUtils.null2Length0(tag.getName()), StringUtils.null2Length0(tag.getCode()), StringUtils.null2Length0(tag.getGameUrl()), tag.getCourseConfig());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
