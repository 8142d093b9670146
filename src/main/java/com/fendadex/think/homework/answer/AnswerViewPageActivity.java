/*
 * Shows a list of answers as swipeable pages, one AnswerViewFragment per answer, opened at a
 * chosen index. Callers build the launch Intent with createIntent, and initData reads those extras
 * back, shows an error toast and finishes if the list is null or empty, numbers each answer by its
 * index and wires the pager. Each page fragment reports navigation through onNavigate, which moves
 * the pager one page. When the first answer has a positive test id, one analytics event is sent on
 * load and another on destroy.
 */
package com.fendadex.think.homework.answer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.widget.NoScrollViewPager;
import com.fendadex.think.homework.R;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/homework/answerview")
public class AnswerViewPageActivity extends CommonActivity implements View.OnClickListener,
        AnswerViewFragment.OnAnswerNavigateListener {

    /**
     * Bundle keys shared by createIntent and initData; both sides must use these same constants or
     * the extras read back as null or 0.
     */
    static final String INDEX_KEY = "AnswerViewPageFragment.index_key";
    static final String LIST_KEY = "AnswerViewPageFragment.list_key";
    static final String RESOURCES_KEY = "AnswerViewPageFragment.resources_key";
    static final String ANSWER_PARAMS = "AnswerViewPageFragment.answer_params";
    private String answerParams;
    private ArrayList<ResourceConfigBean> resources = null;
    private ArrayList<AnswerViewBean> answerList = null;
    private AnswerPagerAdapter adapter;
    private NoScrollViewPager pager;
    private int initialIndex;
    private boolean hasTestId;

    /**
     * Packs the list as parcelables and the resources as one Serializable; answerParams may be
     * null or empty, which later selects the plain fragment factory.
     */
    public static Intent createIntent(ArrayList<AnswerViewBean> list, int index,
                                      ArrayList<ResourceConfigBean> resources,
                                      String answerParams) {
        Intent intent = new Intent(Utils.getApp(), AnswerViewPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(AnswerViewPageActivity.LIST_KEY, list);
        bundle.putInt(AnswerViewPageActivity.INDEX_KEY, index);
        bundle.putSerializable(AnswerViewPageActivity.RESOURCES_KEY, resources);
        bundle.putString(ANSWER_PARAMS, answerParams);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onNavigate(boolean isAsc, int currentPosition) {
        // Moves exactly one page from the reported position: for example isAsc true at position 2
        // shows page 3, and false shows page 1.
        pager.setCurrentItem(isAsc ? currentPosition + 1 : currentPosition - 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_answer_view_page;
    }

    @Override
    protected void initData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            initialIndex = getIntent().getExtras().getInt(INDEX_KEY, 0);
            answerList = getIntent().getExtras().getParcelableArrayList(LIST_KEY);
            answerParams = getIntent().getExtras().getString(ANSWER_PARAMS);
            resources = (ArrayList<ResourceConfigBean>) getIntent().getExtras().getSerializable(RESOURCES_KEY);
        }
        if (answerList == null || answerList.size() == 0) {
            ToastHelper.showError("数据加载异常");
            finish();
            return;
        }
        // pager is assigned in initView, so this method depends on initView having run first; one
        // page on each side of the shown one is kept alive.
        pager.setOffscreenPageLimit(1);
        adapter = new AnswerPagerAdapter(getSupportFragmentManager(), answerList, resources);
        // Stamps each answer with its index before setAdapter, so every fragment the adapter
        // creates already carries its position.
        for (int i = 0; i < answerList.size(); i++) {
            answerList.get(i).setPosition(i);
        }
        pager.setAdapter(adapter);
        pager.setCurrentItem(initialIndex);
        // Only the first answer decides whether the test-id events fire, and the same flag gates
        // the matching event in onDestroy.
        hasTestId = answerList.get(0).getTestId() > 0;
        if (hasTestId) {
            ExtraEvent.trackArgs(25);
        }
    }

    @Override
    protected void initView() {
        pager = (NoScrollViewPager) findViewById(R.id.vp_answer_view);
        findViewById(R.id.iv_finish_answer_view).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Finishes on the close icon, and the click is still passed to the analytics helper
        // afterwards.
        if (v.getId() == R.id.iv_finish_answer_view) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasTestId) {
            ExtraEvent.trackDetails(25);
        }
    }

    /**
     * Creates one AnswerViewFragment per answer on demand and remembers which one is showing. It
     * reads answerParams from the enclosing activity, so it relies on initData having read the
     * extras before building it.
     */
    class AnswerPagerAdapter extends FragmentPagerAdapter {

        private AnswerViewFragment currentFragment;
        private List<AnswerViewBean> answerList;
        private ArrayList<ResourceConfigBean> resources;

        AnswerPagerAdapter(FragmentManager fm, List<AnswerViewBean> list, ArrayList<ResourceConfigBean> resources) {
            // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older mode in which pages learn of
            // visibility through setUserVisibleHint.
            super(fm, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
            answerList = list;
            this.resources = resources;
        }


        public AnswerViewFragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public int getCount() {
            return answerList == null ? 0 : answerList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // A null or empty answerParams selects newInstance, otherwise the params go through
            // newInstanceWithParams. Both branches register the activity as navigate listener,
            // which is how a fragment's navigation reaches onNavigate.
            if (TextUtils.isEmpty(answerParams)) {
                AnswerViewFragment answerViewFragment = AnswerViewFragment.newInstance(answerList.get(position), resources);
                answerViewFragment.setNavigateListener(AnswerViewPageActivity.this);
                return answerViewFragment;
            } else {
                AnswerViewFragment answerViewFragment = AnswerViewFragment
                        .newInstanceWithParams(answerList.get(position), resources, answerParams);
                answerViewFragment.setNavigateListener(AnswerViewPageActivity.this);
                return answerViewFragment;
            }

        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            // Called by the pager when the shown page settles; the cast holds because getItem only
            // returns AnswerViewFragment.
            if (getCurrentFragment() != object) {
                currentFragment = (AnswerViewFragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
