/*
 * Lists evaluation courses horizontally and reacts to their clicks. initView builds the adapter
 * and registers the EVALUATION click listener; initData observes the CourseCardViewModel course
 * list and requests it, and each delivered list replaces the adapter items and slides the
 * RecyclerView in.
 */
package com.fendadex.think.mainpage.introduction;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.BasePageActivity;
import com.fendadex.obberen.pad.bean.CourseAdapterEvaluationBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;

import java.util.List;

/**
 * 课程预览列表
 */
@Route(path = "/mainpage/courseintro")
public class CoursePreviewListActivity extends BasePageActivity {

    TextView titleView;
    RecyclerView courseList;
    private CourseAdapter adapter;

    public static Intent createIntent() {
        // Built on the application context, so callers need no activity to create it.
        return new Intent(Utils.getApp(), CoursePreviewListActivity.class);
    }

    private void showCourses(List courses) {
        // Each delivery replaces the items, reveals the list and starts the slide-in-from-right
        // animation again.
        adapter.setItems(courses);
        courseList.setVisibility(View.VISIBLE);
        Animation slideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
        courseList.setAnimation(slideAnim);
        slideAnim.start();
    }

    private void onItemClick(View v, CourseAdapterType type, CourseAdapterEvaluationBean bean, int pos) {
        // Position 2 closes the page with result code 1024, position 3 opens the preview dialog
        // for the clicked course's id, and other positions do nothing.
        if (pos == 2) {
            setResult(1024);
            finish();
        } else if (pos == 3) {
            new CoursePreviewDialog.Builder(this, bean.getId()).buildAndShow();
        }
    }

    @Override
    protected int getStubLayoutId() {
        return BackgroundLayouts.leafBackgroundLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_preview_list;
    }

    @Override
    protected void initData() {
        // showCourses uses the adapter created in initView, so that must have run before the first
        // list arrives.
        getViewModel(CourseCardViewModel.class).getCoursesLiveData().observe(this, this::showCourses);
        getViewModel(CourseCardViewModel.class).loadEvaluationCourses();
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.iv_top_select_lesson);
        courseList = findViewById(R.id.rl_course);
        adapter = new CourseAdapter(this);
        adapter.setDecorationType(1);
        courseList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The type argument fixes the bean type handed to onItemClick for EVALUATION items.
        adapter.<CourseAdapterEvaluationBean>registerListener(CourseAdapterType.EVALUATION, (v, type, bean, index) -> onItemClick(v, type, bean, index));
        courseList.setAdapter(adapter);
    }

    @Override
    protected ViewModelProvider initViewModelProvider() {
        return new BaseViewModelProvider(this);
    }
}
