/*
 * Shows a list of answer records as pages in a NoScrollViewPager, with one
 * HomeWorkReportAnswerViewFragment per AnswerViewBean. The factory bundles the list, a start index
 * and the resources. initData2 checks the list, numbers each bean, attaches the adapter and jumps
 * to the start page. Each page gets this fragment as its listener, so page navigation comes back
 * through onNavigate. Event 25 is tracked on open and on destroy when the first bean has a
 * positive test id.
 */
package com.fendadex.think.homework.redo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.widget.NoScrollViewPager;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/homework/redo/reportAnswerDetail")
public class HomeWorkReportAnswerDetailFragment extends KlzzBaseFragment<CommonActivity>
        implements View.OnClickListener, HomeWorkReportAnswerViewFragment.AnswerNavigationListener {

    private NoScrollViewPager viewPager;
    private ArrayList<ResourceConfigBean> resources = null;
    private ArrayList<AnswerViewBean> answerList = null;
    private AnswerPagerAdapter adapter;
    private int startIndex;
    /**
     * Decided only from the first bean; it gates both tracking calls so that they happen as a
     * pair.
     */
    private boolean hasTestId;


    public static HomeWorkReportAnswerDetailFragment newInstance(ArrayList<AnswerViewBean> list, int currentIndex, ArrayList<ResourceConfigBean> resources) {
        HomeWorkReportAnswerDetailFragment f = new HomeWorkReportAnswerDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("AnswerViewActivity.list_key", list);
        arguments.putInt("AnswerViewActivity.index_key", currentIndex);
        arguments.putSerializable("AnswerViewActivity.resources_key", resources);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onNavigate(boolean previous, int currentIndex) {
        // previous=true with currentIndex 3 selects page 4, and previous=false selects page 2.
        viewPager.setCurrentItem(previous ? currentIndex + 1 : currentIndex - 1);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_report_answer_detail;
    }

    @Override
    protected void initData2() {
        // With no arguments both lists stay null, and the empty check below ends the page.
        if (getArguments() != null) {
            startIndex = getArguments().getInt("AnswerViewActivity.index_key", 0);
            answerList = getArguments().getParcelableArrayList("AnswerViewActivity.list_key");
            resources = (ArrayList<ResourceConfigBean>) getArguments().getSerializable("AnswerViewActivity.resources_key");
        }

        // Shows an error toast, pops this fragment and returns before the pager is touched, so
        // later code can assume at least one bean.
        if (answerList == null || answerList.size() == 0) {
            ToastHelper.showError("数据加载异常");
            pop2();
            return;
        }

        viewPager.setOffscreenPageLimit(1);
        adapter = new AnswerPagerAdapter(getChildFragmentManager(), answerList, resources);
        // The adapter holds the same list, and positions are set before setAdapter so that every
        // page already sees its index.
        for (int i = 0; i < answerList.size(); i++) {
            answerList.get(i).setPosition(i);
        }
        viewPager.setAdapter(adapter);
        // An index outside the list is passed to the pager unchanged.
        viewPager.setCurrentItem(startIndex);
        hasTestId = answerList.get(0).getTestId() > 0;
        if (hasTestId) ExtraEvent.trackArgs(25);
    }


    @Override
    protected void initView2() {
        // Finds the pager through getView(), so this must run after the view exists and before
        // initData2 uses viewPager.
        viewPager = getView().findViewById(R.id.vp_answer_view);
        findView(R.id.iv_finish_answer_view).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.iv_finish_answer_view) {
            pop2();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the trackArgs call in initData2, using the same hasTestId flag.
        if (hasTestId) ExtraEvent.trackDetails(25);
    }

    /**
     * FragmentStatePagerAdapter creates pages on demand and can drop them; getItem builds a new
     * page each time and wires it back to the outer fragment.
     */
    class AnswerPagerAdapter extends FragmentStatePagerAdapter {

        private List<AnswerViewBean> answerList;
        private ArrayList<ResourceConfigBean> resources;
        private HomeWorkReportAnswerViewFragment currentFragment;

        public HomeWorkReportAnswerViewFragment getCurrentFragment() {
            return currentFragment;
        }

        AnswerPagerAdapter(FragmentManager fm, List<AnswerViewBean> dataList, ArrayList<ResourceConfigBean> renderItemList) {
            super(fm);
            this.answerList = dataList;
            this.resources = renderItemList;
        }


        @Override
        public int getCount() {
            return answerList == null ? 0 : answerList.size();
        }


        @NonNull
        @Override
        public Fragment getItem(int position) {
            HomeWorkReportAnswerViewFragment answerViewFragment = HomeWorkReportAnswerViewFragment.newInstance(answerList.get(position), resources);
            answerViewFragment.setListener(HomeWorkReportAnswerDetailFragment.this);
            return answerViewFragment;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Remembers the page the pager makes primary; the cast holds because getItem creates
            // only HomeWorkReportAnswerViewFragment pages.
            if (getCurrentFragment() != object) {
                currentFragment = (HomeWorkReportAnswerViewFragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
