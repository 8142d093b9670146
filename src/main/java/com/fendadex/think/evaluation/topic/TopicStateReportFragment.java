/*
 * Shows an evaluation's topic state as one RecyclerView list. initData2 reads evaId and a JSON
 * params string from the arguments, and closes the fragment with a toast when they are unusable.
 * It observes ReportViewModel and requests the state; each delivered value rebuilds a fresh
 * TopicStateReportAdapter in a fixed item order. initView2 adds a back button and reloads on any
 * Placeholder event from EventBus. When the view is destroyed, it clears GlobalState.doneIds and,
 * if params held a code, tracks it.
 */
package com.fendadex.think.evaluation.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ToastUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.evaluation.R;
import com.fendadex.think.evaluation.ReportViewModel;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.TopicStateBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.function.network.Placeholder;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/evaluation/topicfragment")
public class TopicStateReportFragment extends KlzzBaseFragment<CommonActivity> {
    private RecyclerView rootRecycler;
    private ReportViewModel viewModel;
    private int evaId;
    private String code;
    private ArrayList<Integer> selectedAnswers;

    /**
     * These argument keys must match the ones read in initData2.
     */
    public static TopicStateReportFragment newInstance(int evaId, String params) {
        TopicStateReportFragment fragment = new TopicStateReportFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TopicStateReportActivity.evaId", evaId);
        bundle.putString("TopicStateReportActivity.params", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_topic_state;
    }

    @SensorsDataInstrumented
    private void onBackClicked(View view) {
        pop2();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Null keys are ignored. Otherwise a new adapter replaces the old one on every delivery, so a
     * reload rebuilds the whole list. selectedAnswers is the empty list created in initData2.
     * Items go in this order: header, user info, answers, knowledge, advice, expression info,
     * homework, content and step. Knowledge appears only for non-children, and advice only when it
     * is non-empty.
     */
    private void renderState(String params, LiveDataKey key) {
        if (key == null) {
            return;
        }
        TopicStateBean liveData = (TopicStateBean) key.getData();
        TopicStateBean.DataBean bean = liveData.getData();
        // Only the exact string "1" marks a child; null or any other value counts as not a child,
        // so the knowledge list is added.
        boolean isChild = "1".equals(bean.getIsChild());
        TopicStateReportAdapter adapter = new TopicStateReportAdapter(getActivity(), evaId, params);
        adapter.setWrongIndexes(selectedAnswers);
        adapter.setEvaluationStep(bean.getCurStep());

        TopicStateBean.TopicHeaderBean headerItem = new TopicStateBean.TopicHeaderBean();
        headerItem.setBadgeInfo(bean.getBadgeInfo());
        headerItem.setUserInfo(bean.getUserInfo());
        adapter.addItem(headerItem);

        adapter.addItem(bean.getUserInfo());

        TopicStateBean.TopicAnswerListBean answerListBean = new TopicStateBean.TopicAnswerListBean();
        answerListBean.setList(bean.getAnswserInfo());
        adapter.addItem(answerListBean);
        if (!isChild) {
            List<TopicStateBean.KnowledgeInfoBean> knowledgeItems = bean.getKnowledgeInfo();
            TopicStateBean.TopicKnowledgeListBean knowledgeItem = new TopicStateBean.TopicKnowledgeListBean();
            knowledgeItem.setList(knowledgeItems);
            adapter.addItem(knowledgeItem);
        }

        // Advice starts collapsed and is left out entirely when null or empty.
        if (!TextUtils.isEmpty(bean.getAdvice())) {
            TopicStateBean.TopicStudySuggestBean topicStudySuggestBean = new TopicStateBean.TopicStudySuggestBean();
            topicStudySuggestBean.setContent(bean.getAdvice());
            topicStudySuggestBean.setExpand(false);
            adapter.addItem(topicStudySuggestBean);
        }

        TopicStateBean.TopicExpressionInfoBean expressionInfoBean = new TopicStateBean.TopicExpressionInfoBean();
        expressionInfoBean.setList(bean.getExpressionInfo());
        adapter.addItem(expressionInfoBean);
        adapter.addItem(bean.getHomework());

        adapter.addItem(bean.getContent());

        // The step item is zero-based while the adapter gets the raw step. curStep 3 gives 2, and
        // 0 or a negative value is raised to 1 and gives 0. The current step and the current index
        // are given the same value.
        int evaluationStep = Math.max(bean.getCurStep(), 1) - 1;
        TopicStateBean.TopicStepBean topicStepBean = new TopicStateBean.TopicStepBean();
        topicStepBean.setCurStep(evaluationStep);
        topicStepBean.setCurIndex(evaluationStep);
        adapter.addItem(topicStepBean);

        rootRecycler.setAdapter(adapter);
    }

    @Override
    protected void initData2() {
        viewModel = new BaseViewModelProvider(this)
                .get(ReportViewModel.class);

        // getInt returns 0 for an absent key, so a missing id is caught by the same check as an
        // explicit 0.
        if (getArguments() == null) {
            ToastUtils.showShort("数据异常");
            pop2();
            return;
        }
        evaId = getArguments().getInt("TopicStateReportActivity.evaId");
        if (evaId == 0) {
            ToastUtils.showShort("数据异常");
            pop2();
            return;
        }
        String params = getArguments().getString("TopicStateReportActivity.params", "");
        selectedAnswers = new ArrayList<>();
        ExtraEvent.trackArgs(49);
        viewModel.getLiveData().observe(this, key -> renderState(params, key));
        viewModel.loadTopicState(evaId);

        // Parsing happens after the load request. With invalid JSON, including the default empty
        // string, code stays null and onDestroyView tracks nothing.
        try {
            JSONObject jsonObject = new JSONObject(params);
            code = jsonObject.optString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView2() {
        rootRecycler = getView().findViewById(R.id.rcl_root_topic_state);

        FrameLayout parent = getView().findViewById(R.id.fl_root_view);
        ImageView ivBack = new ImageView(getActivity());
        ivBack.setImageResource(R.drawable.ic_back);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels here, not dp.
        flp.topMargin = 30;
        flp.leftMargin = 30;
        ivBack.setLayoutParams(flp);
        parent.addView(ivBack);
        ivBack.setOnClickListener(this::onBackClicked);
        // Any Placeholder event reloads the same evaId; the LiveData observer then rebuilds the
        // adapter.
        EventBus.getInstance().subscribe(this, new EventBus.EventListener<Placeholder>() {
            @Override
            public void onEvent(Placeholder data) {
                if (viewModel != null) {
                    viewModel.loadTopicState(evaId);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // GlobalState.doneIds is shared state, and it is emptied every time this view is
        // destroyed.
        GlobalState.doneIds.clear();
        if (!TextUtils.isEmpty(code)) {
            ExtraEvent.trackDetails(49, "testCode", code);
        }
    }
}
