/*
 * Screen for booking a make-up of a missed lesson. initData reads a MissCourseBean extra, observes
 * LessonsSelectViewModel and loads the lesson type. Once the type arrives, the confirm button
 * opens MakeUpLessonDialog, whose confirm calls reserveMakeUpLesson. A successful booking logs an
 * event, sets RESULT_OK and finishes; a failure shows the server message in an error dialog.
 * Leaving without a booking logs a different event in finish.
 */
package com.fendadex.think.airecord.miss;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.BasePageActivity;
import com.fendadex.obberen.pad.bean.MakeUpMissLessonTypeBean;
import com.fendadex.obberen.pad.bean.MissCourseBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Deprecated
@Route(path = "/airecord/selectmiss")
public class MakeUpMissLessonsTypeActivity extends BasePageActivity implements View.OnClickListener {

    /**
     * Extra key under which initData expects the serialized MissCourseBean.
     */
    private static String bundleKey = "params_miss_lesson_bean";

    TextView nameView;
    TextView costView;
    TextView detailsView;
    TextView sureButton;
    TextView cancelButton;

    private MissCourseBean missCourse;
    private MakeUpMissLessonTypeBean lessonType;
    /**
     * Becomes true only after a successful booking; finish reads it to choose which event, if any,
     * to log.
     */
    private boolean reserved;

    @Override
    protected int getStubLayoutId() {
        return BasePageActivity.BackgroundLayouts.subBackgroundLayout;
    }

    @Override
    public void finish() {
        super.finish();
        // Event 64 is sent only when leaving without a booking after a course was read, so the
        // early finish for a missing extra sends nothing.
        if (!reserved && missCourse != null) {
            PageEvent.trackEventLastWith(64,
                    "courseName", missCourse.getChapterName()
            );
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lessons_select;
    }

    @Override
    protected void initData() {
        missCourse = (MissCourseBean) getIntent().getSerializableExtra(bundleKey);
        // With no extra, the screen finishes and shows an error toast, and return skips the view
        // model setup.
        if (missCourse == null) {
            finish();
            ToastHelper.showError("似乎出现了些问题...");
            return;
        }
        LessonsSelectViewModel viewModel = getViewModel(LessonsSelectViewModel.class);
        // Calling the getters here, before the load, also creates the LiveData fields that the
        // view model's callbacks write to.
        viewModel.getLessonType().observe(this, this::showLessonType);
        viewModel.getSelectResult().observe(this, this::onSelectResult);
        viewModel.loadLessonType(missCourse.getLiveId(), missCourse.getRemedialTeachChapterId());
    }

    private void showLessonType(MakeUpMissLessonTypeBean type) {
        this.lessonType = type;
        nameView.setText(type.getStartTime());
        // %d needs an integral hour count; for example 2 gives a cost line naming 2 lesson hours.
        String cost = String.format("消耗%d个正课课时/每节课", type.getHourCount());
        costView.setText(cost);
    }

    private void onSelectResult(LessonsSelectViewModel.SelectResult result) {
        if (result.success) {
            reserved = true;
            ToastHelper.showInfo("预约成功!");
            // Event 63 is sent only when login info is present; a missing value skips it quietly.
            NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue())
                    .ifPresent(this::reportCourseStep);
            setResult(RESULT_OK);
            finish();
        } else {
            // On failure the screen stays open and shows the server message in a cancelable error
            // dialog.
            new MessageDialog(this)
                    .setTitle("预约补课失败")
                    .setErrorIcon()
                    .setMessage(result.message)
                    .setCancelText(null)
                    .setConfirmText(null)
                    .setCancelable(true)
                    .buildAndShow();
        }
    }

    private void reportCourseStep(MyInfoBean myInfo) {
        // 预约成功后上报课程步长
        PageEvent.trackEventLastWith(63,
                "courseName", missCourse.getChapterName(),
                "courseStep", myInfo.getAttendClass() + ""
        );
    }

    @Override
    protected void initView() {
        sureButton = findViewById(R.id.tv_sure_select_lesson);
        cancelButton = findViewById(R.id.tv_cancel_select_lesson);
        nameView = findViewById(R.id.tv_name_select_lesson);
        costView = findViewById(R.id.tv_cost_select_lesson);
        detailsView = findViewById(R.id.tv_details_select_lesson);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected ViewModelProvider initViewModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_sure_select_lesson) {
            // Taps are ignored until the lesson type has loaded, because the dialog needs its
            // data.
            if (lessonType != null) {
                MakeUpLessonDialog dialog = new MakeUpLessonDialog(this, lessonType, this::onSureClick);
                dialog.buildAndShow();
            }
        } else if (vid == R.id.tv_cancel_select_lesson) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called by MakeUpLessonDialog after it dismisses itself; the outcome arrives through the
     * selectResult observer set in initData.
     */
    @SensorsDataInstrumented
    private void onSureClick(View v) {
        getViewModel(LessonsSelectViewModel.class)
                .reserveMakeUpLesson(missCourse.getLiveId(), missCourse.getRemedialTeachChapterId());
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
