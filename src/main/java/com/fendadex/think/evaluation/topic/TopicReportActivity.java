/*
 * Shows an evaluation's topic report. The Intent from newIntent carries the evaluation id, and
 * getLayoutId picks a pad or phone layout. initView builds three binders over one shared root view
 * and floats a back button over the window. initData reads the id, observes ReportViewModel's
 * LiveData and asks it to load the report. When a value keyed 2 arrives, the same
 * ReportTopicDataBean goes to all three binders, so they must exist before any value is delivered.
 * Every close reports RESULT_OK to the caller.
 */
package com.fendadex.think.evaluation.topic;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.evaluation.R;
import com.fendadex.think.evaluation.ReportViewModel;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Route(path = "/evaluation/topicreport")
public class TopicReportActivity extends CommonActivity {
    private ReportHeaderHolder headerBinder;
    private ReportGridHolder answerBinder;
    private TopicReportViews reportViews;

    /**
     * The extra key here must match the one read in initData, which falls back to -1 when the id
     * is absent.
     */
    public static Intent newIntent(int evaId) {
        Intent intent = new Intent(Utils.getApp(), TopicReportActivity.class);
        intent.putExtra("TopicReportActivity.evaId", evaId);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return DeviceUtils2.isPad()
            ? R.layout.activity_topic_report
            : R.layout.activity_topic_report_phone;
    }

    @SensorsDataInstrumented
    private void onBackClicked(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Only values keyed 2 are handled; other keys from the shared LiveData are ignored. The cast
     * assumes the value under key 2 is a ReportTopicDataBean.
     */
    private void onReportDataChanged(int evaId, LiveDataKey key) {
        int testId = key.getKey();
        if (testId == 2) {
            ReportTopicDataBean resultBean = (ReportTopicDataBean) key.getValue();
            headerBinder.bindHeader(resultBean);
            answerBinder.bindReport(resultBean, evaId);
            reportViews.bind(resultBean);
        }
    }

    /**
     * Setting the result here covers every way of closing, including the back button, which only
     * calls finish.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void initView() {
        View root = findViewById(R.id.cl_root_report);
        headerBinder = new ReportHeaderHolder(root);
        answerBinder = new ReportGridHolder(root);
        reportViews = new TopicReportViews(root);

        // The button goes straight into the decor FrameLayout so it sits above the inflated
        // layout. On pad it wraps its image with 30dp margins; on phone it is a fixed 110 by 110
        // pixels with 45dp margins.
        ImageView ivBack = new ImageView(this);
        ivBack.setImageResource(R.drawable.ic_back);
        FrameLayout parent = (FrameLayout) getWindow().getDecorView();
        int widthSize = DeviceUtils2.isPad() ? ViewGroup.LayoutParams.WRAP_CONTENT : 110;
        int heightSize = DeviceUtils2.isPad() ? ViewGroup.LayoutParams.WRAP_CONTENT : 110;
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(widthSize, heightSize);
        flp.topMargin = DeviceUtils2.dpToPx(this, DeviceUtils2.isPad() ? 30f : 45f);
        flp.leftMargin = DeviceUtils2.dpToPx(this, DeviceUtils2.isPad() ? 30f : 45f);
        ivBack.setLayoutParams(flp);
        parent.addView(ivBack);
        ivBack.setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void initData() {
        // A missing id yields -1, which is still passed to loadTopicReport.
        final int evaId = getIntent().getIntExtra("TopicReportActivity.evaId", -1);
        ReportViewModel viewModel = new BaseViewModelProvider(this)
                .get(ReportViewModel.class);
        // With the activity as lifecycle owner, delivery stops once it is destroyed.
        viewModel
                .getLiveData()
                .observe(
                        this,
                        key ->
                                onReportDataChanged(evaId, key));
        viewModel.loadTopicReport(evaId);
    }

}
