/*
 * Shows a stage evaluation report reached through the route path "/evaluation/stagereport".
 * newInstance packs the evaluation id, game URL and params into the arguments. initView2 builds
 * the four section holders on the root layout. initData2 reads the id and the "code" field of the
 * params JSON, observes ReportViewModel and asks it to load the stage report. Key -1 binds all
 * four holders and begins analytics event 74, which onDestroyView ends with the code and the
 * current step label.
 */
package com.fendadex.think.evaluation.stage;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ToastUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.evaluation.R;
import com.fendadex.think.evaluation.ReportViewModel;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.ReportStageBean;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Route(path = "/evaluation/stagereport")
public class StageReportFragment extends KlzzBaseFragment<CommonActivity> {

    /**
     * -1 when the arguments carry no id.
     */
    private int evaId;
    private StageReportHolder gameEntryHolder;
    private String evaCode;
    private StageOverviewHolder overviewHolder;
    private StudyReviewStageHolder abilityHolder;
    private NextStageHolder gradeReportHolder;

    public static StageReportFragment newInstance(int id, String gameUrl, String params) {
        StageReportFragment fragment = new StageReportFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("StageReportActivity.evaId", id);
        bundle.putString("StageReportActivity.gameUrl", gameUrl);
        bundle.putString("StageReportActivity.params", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only key -1 carries a ReportStageBean; other keys are ignored. The holders come from
     * initView2, so it must have run before data arrives or these calls hit null fields.
     */
    private void onReportLoaded(LiveDataKey key) {
        if (key.getKey() == -1) {
            ReportStageBean stageBean = (ReportStageBean) key.getValue();
            overviewHolder.bind(stageBean);
            gameEntryHolder.bind(stageBean, evaId);
            abilityHolder.bindReport(stageBean);
            gradeReportHolder.bindNextStage(stageBean);
            EventTracker.begin(74);
        }
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        pop2();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void pop2() {
        super.pop2();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_stage_report;
    }

    @Override
    protected void initData2() {
        evaId = getArguments().getInt("StageReportActivity.evaId", -1);
        // The same params string is also handed to StageReportHolder in initView2.
        evaCode = JsonUtils.getString(JsonUtils.parseJsonObject(getArguments().getString("StageReportActivity.params")), "code");
        ReportViewModel viewModel = new BaseViewModelProvider(this).get(ReportViewModel.class);
        // Deliveries are tied to this fragment's lifecycle, and the load starts only after the
        // observer is registered.
        viewModel.getLiveData().observe(this, this::onReportLoaded);
        viewModel.loadStageReport(evaId);
    }

    @Override
    protected void initView2() {

        // Without arguments no holder can be built, so it shows a toast and closes before creating
        // any.
        if (getArguments()==null){
            ToastUtils.showShort("数据异常");
            this.pop2();
            return;
        }
        View view = findView(R.id.cl_root_report);
        findView(R.id.iv_back_report).setOnClickListener(this::onBackClick);
        overviewHolder = new StageOverviewHolder(view);
        gameEntryHolder = new StageReportHolder(view,
                getArguments().getString("StageReportActivity.gameUrl"),
                getArguments().getString("StageReportActivity.params"));
        abilityHolder = new StudyReviewStageHolder(view);
        gradeReportHolder = new NextStageHolder(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RouterService.ILogin service = RouterServices.getLoginService();
        // The step label is looked up through the login service at destroy time and sent with
        // evaCode when event 74 ends.
        String step = service.getLabelByCode(service.getCourseStep());
        EventTracker.end(74, "code", evaCode, "step", step);
    }
}
