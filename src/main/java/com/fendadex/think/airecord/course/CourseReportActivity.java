/*
 * Hosts the course report screen. It reads evaluation, camp and record ids from its intent and
 * asks AIReportViewModel to load the camp report. When the live data delivers it, the same
 * ReportCampDataBean goes to the answer, summary and review sections. The sections are created in
 * initView from the shared root layout and must exist before data arrives. A back icon is overlaid
 * on the window, and finishing through this class reports RESULT_OK.
 */
package com.fendadex.think.airecord.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.airecord.AIReportViewModel;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Route(path = "/airecord/aireport")
public class CourseReportActivity extends CommonActivity {
    private AnswerRateSection answerSection;
    private ScoreSummarySection summarySection;
    private ReviewLogSection reviewSection;

    /**
     * Builds the intent from the application context; these extra keys must match the ones read in
     * initData.
     */
    public static Intent newIntent(int evaId, int campId, int recordCid) {
        Intent intent = new Intent(Utils.getApp(), CourseReportActivity.class);
        intent.putExtra("evaId", evaId);
        intent.putExtra("campId", campId);
        intent.putExtra("recordCid", recordCid);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_report;
    }


    /**
     * Only key 4 carries report data and is cast to ReportCampDataBean without a check; other keys
     * are ignored.
     */
    private void onReportDataChanged(int evaId, LiveDataKey dateKey) {
        switch (dateKey.getKey()) {
            case 4:
                final ReportCampDataBean reportData = (ReportCampDataBean) dateKey.getValue();
                answerSection.bind(reportData, evaId);
                summarySection.bind(reportData);
                reviewSection.bind(reportData);
                break;
        }


    }

    @Override
    protected void initData() {
        // A missing extra reads as -1 and is passed to the load call unchanged.
        int evaId = getIntent().getIntExtra("evaId", -1);
        int campId = getIntent().getIntExtra("campId", -1);
        int recordCid = getIntent().getIntExtra("recordCid", -1);
        AIReportViewModel viewModel = new BaseViewModelProvider(this).get(AIReportViewModel.class);
        // The lambda captures evaId so the answer section can tag each answer view with it.
        viewModel.getLiveData().observe(this, key -> onReportDataChanged(evaId, key));
        viewModel.loadCampReport(evaId, recordCid, campId);

    }

    @Override
    protected void initView() {
        View rootView = findViewById(R.id.cl_root_course);
        answerSection = new AnswerRateSection(rootView);
        summarySection = new ScoreSummarySection(rootView);
        reviewSection = new ReviewLogSection(rootView);
        // The back icon is added to the decor view, so it floats above the layout, 30px from the
        // top-left corner.
        FrameLayout rootWindow = (FrameLayout) getWindow().getDecorView();
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ic_back);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 30;
        params.leftMargin = 30;
        imageView.setLayoutParams(params);
        rootWindow.addView(imageView);
        imageView.setOnClickListener(this::onBackClick);
    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void finish() {
        // Set before super.finish, so leaving through the back icon or any other finish call
        // returns RESULT_OK.
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
