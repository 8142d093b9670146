/*
 * Shows a math grading report screen. It reads the evaluation id, course step and code from its
 * intent, asks ReportViewModel to load the report, and binds each section holder when the loaded
 * data arrives. It also adds a back button on top of the window and a consult button that toggles
 * a chat window. When destroyed, it sends an analytics event with the time spent on the screen.
 */
package com.fendadex.think.evaluation.grade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.util.StepUtils;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.evaluation.R;
import com.fendadex.think.evaluation.ReportViewModel;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Route(path = "/evaluation/mathreport")
public class MathReportActivity extends CommonActivity {

    private TextView titleView;
    private ImageView consultButton;
    private ReportProgressHolder correctResultSection;
    private CheckPointReportHolder checkpointSection;
    private MathKnowledgeHolder knowledgeSection;
    private AbilityPowerHolder powerSection;
    private TextView suggestDetailsView;
    private DemoInfoHolder suggestSection;

    /**
     * Latest report delivered by the view model; null until a report arrives, and onConsultClick
     * checks this before tracking.
     */
    private ReportDataBean reportData;

    /**
     * Created on the first consult click and then reused to toggle between show and cancel.
     */
    private ChatWindow chatWindow;

    /**
     * Set in initView; onDestroy measures the time on screen from it.
     */
    private long startTime = 0;
    private String courseStep;
    private String code;

    /**
     * 显示数学的测评报告
     */
    public static Intent createIntent(int evaId, String step, String code) {
        // Uses the same evaId extra key that initData here and RateReportActivity read.
        Intent intent = new Intent(Utils.getApp(), MathReportActivity.class);
        intent.putExtra("RateReportActivity.evaId", evaId);
        intent.putExtra("courseStep", step);
        intent.putExtra("code", code);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        // Pad and phone get separate layouts; both must contain every id looked up in initView.
        return DeviceUtils2.isPad() ? R.layout.activity_math_report : R.layout.activity_math_report_phone;
    }

    @Override
    protected void initView() {
        startTime = System.currentTimeMillis();
        View rootView = findViewById(R.id.cl_grading_root);
        titleView = findViewById(R.id.tv_math_report_title);
        consultButton = findViewById(R.id.iv_consult);
        correctResultSection = new ReportProgressHolder(rootView.findViewById(R.id.cl_correct_result));
        checkpointSection = new CheckPointReportHolder(rootView.findViewById(R.id.cl_checkpoint));
        knowledgeSection = new MathKnowledgeHolder(rootView.findViewById(R.id.cl_knowledge));
        powerSection = new AbilityPowerHolder(rootView.findViewById(R.id.cl_power));
        suggestDetailsView = rootView.findViewById(R.id.tv_suggest_details);
        suggestSection = new DemoInfoHolder(rootView);

        // The back button is placed on the decor view, above the content layout, so it is not part
        // of either report layout.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.ic_back);
        // Pad uses wrap content; phones get a fixed 110 px square, while the margins below are
        // converted from dp.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DeviceUtils2.isPad() ? ViewGroup.LayoutParams.WRAP_CONTENT : 110,
                DeviceUtils2.isPad() ? ViewGroup.LayoutParams.WRAP_CONTENT : 110);
        layoutParams.topMargin = DeviceUtils2.dpToPx(this, DeviceUtils2.isPad() ? 30 : 45);
        layoutParams.leftMargin = DeviceUtils2.dpToPx(this, DeviceUtils2.isPad() ? 30 : 45);
        back.setLayoutParams(layoutParams);
        decorView.addView(back);
        back.setOnClickListener(v -> {
            onBackClick(v);
        });

        consultButton.setOnClickListener(v -> {
            onConsultClick(v);
        });

        // The consult button keeps its laid-out visibility when no app config is loaded; otherwise
        // it shows only when the online consulting flag equals 1.
        if (GlobalState.getAppConfig() != null) {
            int onlineFlag = GlobalState.getAppConfig().getModule_config().getOnline_consulting().getValue();
            boolean onLineConsulting = onlineFlag == 1 ? true : false;
            consultButton.setVisibility(onLineConsulting ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initData() {
        // -1 when the extra is missing; it is still passed to loadReport.
        int evaId = getIntent().getIntExtra("RateReportActivity.evaId", -1);
        courseStep = getIntent().getStringExtra("courseStep");
        code = getIntent().getStringExtra("code");

        ReportViewModel reportViewModel = new BaseViewModelProvider(this).get(ReportViewModel.class);
        reportViewModel.loadReport(evaId);
        // Observed with this activity as owner, so updates stop once it is destroyed.
        reportViewModel.getLiveData()
                .observe(this, (liveDataKey) -> {
                    bindReport(evaId, liveDataKey);
                });
    }

    @SuppressLint("SetTextI18n")
    private void bindReport(int evaId, LiveDataKey key) {
        // Only results with key 1 are bound; any other key leaves the sections unchanged.
        if (key.getKey() == 1) {
            reportData = (ReportDataBean) key.getValue();
            if (reportData == null) {
                AppLog.debug("math report is null");
                return;
            }
            // The title is shown only when catePid equals 748.
            if (reportData.catePid == 748) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // Whitespace is put in front of evaExplain before it goes into the title view.
            String title = "　  " + reportData.evaExplain;
            titleView.setText(title);
            // Each section holder gets the same report; the checkpoint section also receives
            // courseStep and code.
            correctResultSection.bindReport(reportData, evaId);
            checkpointSection.setReportData(reportData, evaId);
            checkpointSection.setTrackingInfo(courseStep, code);
            knowledgeSection.bind(reportData, evaId);
            powerSection.bind(reportData, evaId);

            suggestDetailsView.setText(reportData.getLearningTip());

            suggestSection.updateDemoInfo(reportData);
        }
    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onConsultClick(View view) {
        if (chatWindow == null) {
            chatWindow = new ChatWindow(MathReportActivity.this, 10);
        }

        // One click opens the window and the next click closes it.
        if (chatWindow.isWindowShowing()) {
            chatWindow.cancel();
        } else {
            chatWindow.show();
            // The event goes out only when the window opens and a report has already loaded.
            if(null != reportData) {
                EventTracker.track(87, "evaStep", reportData.getEvaStep(),
                        "button_name", "测评咨询",
                        "page_name", "定级测评报告咨询",
                        "student_type", reportData.getStudentTypeName()
                );
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void finish() {
        // Every close through finish, including the back button, reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Milliseconds are cut to whole seconds by integer division, so 12,345 ms is sent as 12.
        long duration = (System.currentTimeMillis() - startTime);
        duration = duration / 1000;
        AppLog.verbose("xiaoming 使用时长为：" + duration + "秒");
        EventTracker.track(45, "code", code,
                "step", StepUtils.format(courseStep),
                "duration", duration
        );
    }
}
