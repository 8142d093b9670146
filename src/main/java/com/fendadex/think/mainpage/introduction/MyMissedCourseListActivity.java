/*
 * Shows missed courses in a horizontal list that can be filtered through LessonTypeDialog.
 * initData observes CourseCardViewModel and loads with loadFirstCourses; choosing a filter stores
 * it and reloads, status 0 through loadFirstCourses and any other through loadMissCourses.
 * Clicking a course whose missed-lesson status is 0 opens the makeup flow for a result, and a
 * RESULT_OK reply reloads through loadFirstCourses.
 */
package com.fendadex.think.mainpage.introduction;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.BasePageActivity;
import com.fendadex.obberen.pad.bean.MissCourseBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 我要补课
 */
@Deprecated
@Route(path = "/mainpage/mymiss")
public class MyMissedCourseListActivity extends BasePageActivity implements View.OnClickListener {

    RecyclerView courseList;
    EasyTextView changeButton;
    private CourseAdapter adapter;
    /**
     * Last status chosen in the dialog; it starts at 0, matching the initial loadFirstCourses
     * call, and preselects that tab when the dialog reopens.
     */
    private int statusFilter;
    /**
     * Request code for the makeup screen; onActivityResult matches replies against it.
     */
    private int requestCode = 101;

    private void showCourses(List courses) {
        // Replaces the adapter's items; the adapter is created in initView, which must run before
        // data arrives.
        adapter.setItems(courses);
    }

    private void onMissedCourseClick(View v, CourseAdapterType type, MissCourseBean bean, int pos) {
        int status = bean.getMissedLessonStatus();
        if (status == 0) {
            // Only status 0 navigates; the toast below is shown for every click, whatever the
            // status.
            KlzzNavigator.getInstance(this).toMissCourse(bean, requestCode);
        }
        ToastUtils.show("点击");
    }

    private void onFilterChanged(int status) {
        statusFilter = status;
        if (status == 0) {
            getViewModel(CourseCardViewModel.class).loadFirstCourses();
        } else {
            getViewModel(CourseCardViewModel.class).loadMissCourses();
        }
    }

    @Override
    protected int getStubLayoutId() {
        return BackgroundLayouts.subBackgroundLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lessons_list;
    }

    @Override
    protected void initData() {
        CourseCardViewModel viewModel = getViewModel(CourseCardViewModel.class);
        viewModel.getCoursesLiveData().observe(this, this::showCourses);
        viewModel.loadFirstCourses();
    }

    @Override
    protected void initView() {
        courseList = findViewById(R.id.rl_list_lessons);
        changeButton = findViewById(R.id.tv_changeLessons);
        changeButton.setOnClickListener(this);
        changeButton.setText("待补课程");
        adapter = new CourseAdapter(this);
        adapter.setDecorationType(2);
        courseList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Clicks on MISSING items, such as MissedCourseViewHolder's action button, reach
        // onMissedCourseClick with the bound MissCourseBean.
        adapter.<MissCourseBean>registerListener(CourseAdapterType.MISSING, (v, type, bean, pos) -> onMissedCourseClick(v, type, bean, pos));
        courseList.setAdapter(adapter);
    }

    @Override
    protected ViewModelProvider initViewModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // this.requestCode is the field (101) and the bare name is the incoming parameter; both
        // must match and the result must be RESULT_OK for the list to reload.
        if (this.requestCode == requestCode && RESULT_OK == resultCode) {
            getViewModel(CourseCardViewModel.class).loadFirstCourses();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.tv_changeLessons) {
            // The dialog opens on the current filter and reports the chosen status to
            // onFilterChanged.
            new LessonTypeDialog(this)
                    .setTabSelected(statusFilter)
                    .setOnTabSelectListener(this::onFilterChanged)
                    .buildAndShow();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
