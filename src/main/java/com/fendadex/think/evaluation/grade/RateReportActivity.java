/*
 * Shows an accuracy report. It reads an evaluation id from the intent, has ReportViewModel load
 * the report, and binds the summary and score holders when data with key 1 arrives. A back button
 * is added over the window, and every finish returns RESULT_OK.
 */
package com.fendadex.think.evaluation.grade;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.evaluation.R;
import com.fendadex.think.evaluation.ReportViewModel;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 正确率展示页面
 */
public class RateReportActivity extends CommonActivity {
    private CorrectRateHeaderHolder summarySection;
    private AnswerRateHolder scoreSection;
    private ShowAwayHolder abilitySection;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rate_report;
    }

    @Override
    protected void initView() {
        // All holders share the root view and look up their own child views inside it.
        View rootView = findViewById(R.id.cl_root_report);
        summarySection = new CorrectRateHeaderHolder(rootView);
        scoreSection = new AnswerRateHolder(rootView);
        abilitySection = new ShowAwayHolder(rootView);
        // Added to the decor view so it floats above the report layout.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.ic_back);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, unlike the dp margins the math report screen uses.
        layoutParams.topMargin = 30;
        layoutParams.leftMargin = 30;
        back.setLayoutParams(layoutParams);
        decorView.addView(back);
        back.setOnClickListener(v -> {
            onBackClick(v);
        });
    }

    @Override
    protected void initData() {
        // Read with the same key that MathReportActivity.createIntent writes; -1 if the extra is
        // absent.
        int evaId = getIntent().getIntExtra("RateReportActivity.evaId", -1);
        ReportViewModel vm = new BaseViewModelProvider(this).get(ReportViewModel.class);
        vm.loadReport(evaId);
        vm.getLiveData().observe(this, (liveDataKey) -> {
            bindReport(evaId, liveDataKey);
        });
    }

    private void bindReport(int evaId, LiveDataKey key) {
        // Only key 1 carries a report here; other keys leave the screen unchanged.
        if (key.getKey() == 1) {
            ReportDataBean data = (ReportDataBean) key.getValue();
            summarySection.bind(data);
            scoreSection.bind(data, evaId);
        }
    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The caller gets RESULT_OK however finish is reached, including from the back button.
     */
    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
