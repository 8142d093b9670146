/*
 * Drives the checkpoint section of a report: it binds views from a given ConstraintLayout, stacks
 * one CheckPointItemView per level into a container, fills an explanation popup list and builds a
 * grid of right/wrong marks, one per question. For each cell it renders, the answer grid adapter
 * adds an AnswerViewBean to the shared answerList. Tapping a cell's mark hands that list plus the
 * cell's position to navigation. A toggle text shows or hides the answer area and swaps its arrow
 * drawable. setTrackingInfo supplies the step and code values that the click handlers read at
 * click time, so it should run before the user can tap.
 */
package com.fendadex.think.evaluation.grade;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.fendadex.common.util.TrackValue;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.evaluation.R;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 关卡报告
 */
public class CheckPointReportHolder implements View.OnClickListener {
    private ConstraintLayout rootLayout;
    private ImageView titleIcon;
    private ImageView explainIcon;
    private ConstraintLayout checkpointContainer;
    private GridLayout answerGrid;
    private TextView queryDetailText;
    private ConstraintLayout answerContainer;
    private RecyclerView explainRecycler;
    private ExplainAdapter explainAdapter;
    /**
     * Filled by AnswerGridAdapter.getView, one bean per rendered cell, and passed whole to
     * navigation in onClick. It is replaced by a new empty list each time an adapter is created
     * with a non-null answer list.
     */
    private ArrayList<AnswerViewBean> answerList;
    /**
     * stepInfo and reportCode are read only inside click handlers, so values set by
     * setTrackingInfo after binding still reach the events.
     */
    private String stepInfo;
    private String reportCode;

    /**
     * Holds every item view added by setReportData, so each new item can constrain its top to the
     * previous item's generated id.
     */
    private List<CheckPointItemView> checkpointItems = new ArrayList<>();

    CheckPointReportHolder(ConstraintLayout layout) {
        bindViews(layout);
    }

    /**
     * Builds a 15dp filled circle. setSize gives it intrinsic bounds, so
     * setCompoundDrawablesWithIntrinsicBounds can size it without an explicit setBounds.
     */
    private GradientDrawable createDotDrawable(int color) {
        GradientDrawable gdDot = new GradientDrawable();
        gdDot.setSize(DeviceUtils2.dpToPx(rootLayout.getContext(), 15.0F), DeviceUtils2.dpToPx(rootLayout.getContext(), 15.0F));
        gdDot.setShape(GradientDrawable.OVAL);
        gdDot.setColor(color);
        return gdDot;
    }

    private void bindViews(ConstraintLayout layout) {
        rootLayout = layout;
        titleIcon = layout.findViewById(R.id.iv_checkpoint_title);
        explainIcon = layout.findViewById(R.id.iv_checkpoint_explain);
        checkpointContainer = layout.findViewById(R.id.checkpoint_container);
        answerGrid = layout.findViewById(R.id.grid_answer_rate);
        TextView rightIndicator = layout.findViewById(R.id.tv_tips_right_answer_math);
        TextView wrongIndicator = layout.findViewById(R.id.tv_tips_wrong_answer_math);
        rightIndicator.setCompoundDrawablesWithIntrinsicBounds(createDotDrawable(ColorUtils.getColor(R.color.bg_point_right)), null, null, null);
        wrongIndicator.setCompoundDrawablesWithIntrinsicBounds(createDotDrawable(ColorUtils.getColor(R.color.bg_point_wrong)), null, null, null);
        queryDetailText = layout.findViewById(R.id.tv_checkpoint_query_detail);
        answerContainer = layout.findViewById(R.id.cl_answer);

        // The popup is inflated against this parent for layout params and later shown centered on
        // it, so the given layout must sit inside a ConstraintLayout or the cast fails.
        ConstraintLayout parentLayout = (ConstraintLayout) layout.getParent();
        // Toggles the answer area: when it is visible it is hidden and the open arrow is shown,
        // otherwise it is shown with the close arrow. The tracking event fires on every tap either
        // way.
        queryDetailText.setOnClickListener(view -> {
            if (answerContainer.getVisibility() == View.VISIBLE) {
                answerContainer.setVisibility(View.GONE);
                showOpenArrow();
            } else {
                answerContainer.setVisibility(View.VISIBLE);
                showCloseArrow();
            }
            EventTracker.track(44, "step", TrackValue.of(stepInfo), "code", reportCode, "button_name", "查看答题情况");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // 测评关卡说明
        View explainPop = LayoutInflater.from(layout.getContext()).inflate(R.layout.dialog_math_report_checkpoint_explain, parentLayout, false);
        explainRecycler = explainPop.findViewById(R.id.rv_checkpoint_explain);
        explainRecycler.setLayoutManager(new LinearLayoutManager(layout.getContext()));
        explainAdapter = new ExplainAdapter(layout.getContext());
        explainRecycler.setAdapter(explainAdapter);
        // Full-screen popup; disabling clipping lets it extend past the screen edges, and
        // outside-touchable makes it informed of touches outside its window.
        PopupWindow explainPopWindow = new PopupWindow(explainPop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        explainPopWindow.setClippingEnabled(false);
        explainPopWindow.setOutsideTouchable(true);
        explainPop.findViewById(R.id.iv_checkpoint_explain_close).setOnClickListener(view -> {
            if (explainPopWindow.isShowing()) {
                explainPopWindow.dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        explainIcon.setOnClickListener(view -> {
            // The showing check keeps a repeated tap from calling showAtLocation on a popup that
            // is already visible.
            if (!explainPopWindow.isShowing()) {
                explainPopWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
            }
            EventTracker.track(44, "step", TrackValue.of(stepInfo), "code", reportCode, "button_name", "测评关卡说明");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * setCompoundDrawables uses the drawable's current bounds, so they are set to its minimum size
     * first; without them the arrow would have zero size. The close arrow marks the expanded
     * state.
     */
    private void showCloseArrow() {
        Drawable top = rootLayout.getContext().getResources().getDrawable(R.drawable.ic_checkpoint_anwer_detail_close);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        queryDetailText.setCompoundDrawables(null, null, top, null);
    }

    private void showOpenArrow() {
        Drawable top = rootLayout.getContext().getResources().getDrawable(R.drawable.ic_checkpoint_anwer_detail_open);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        queryDetailText.setCompoundDrawables(null, null, top, null);
    }

    /**
     * Lays out the level items. When there are no levels, it instead hides the title, explain icon
     * and toggle, and pins the answer area to the top already expanded. Explanations are replaced
     * only when levelDetail is non-empty, and the answer grid always gets a new adapter.
     */
    public void setReportData(ReportDataBean data, int currLevel) {
        List<ReportDataBean.LevelBean> levels = data.levelInfo;
        if (levels != null && levels.size() > 0) {
            for (int i = 0; i < levels.size(); i++) {
                CheckPointItemView itemView = new CheckPointItemView(rootLayout.getContext());
                // A generated id is needed because the next item's topToBottom constraint refers
                // to it. For example, with three levels, item 0 is pinned to the parent top, item
                // 1 sits below item 0 and item 2 below item 1.
                itemView.setId(View.generateViewId());
                checkpointItems.add(itemView);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    layoutParams.topToBottom = checkpointItems.get(i - 1).getId();
                } else {
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                }
                checkpointContainer.addView(itemView, layoutParams);
                ReportDataBean.LevelBean levelBean = levels.get(i);
                itemView.setData(levelBean, i);
            }
        } else {
            titleIcon.setVisibility(View.GONE);
            explainIcon.setVisibility(View.GONE);
            queryDetailText.setVisibility(View.GONE);

            // Margins are cleared and the top constraint is moved to the parent, so the answer
            // area takes the space left by the hidden header views.
            ConstraintLayout.LayoutParams answerLayoutParams = (ConstraintLayout.LayoutParams) answerContainer.getLayoutParams();
            answerLayoutParams.leftMargin = 0;
            answerLayoutParams.rightMargin = 0;
            answerLayoutParams.bottomMargin = 0;
            answerLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            answerContainer.setLayoutParams(answerLayoutParams);
            answerContainer.setVisibility(View.VISIBLE);
            showCloseArrow();
        }

        List<ReportDataBean.LevelDetailBean> levelDetailBeans = data.levelDetail;
        if (levelDetailBeans != null && levelDetailBeans.size() > 0) {
            explainAdapter.setItems(levelDetailBeans);
        }

        List<ReportDataBean.AnswerInfoBean> answers = data.getAnswerInfo();
        // Passing this as the listener routes taps on cell marks to onClick below.
        answerGrid.setAdapter(new AnswerGridAdapter(answers, currLevel, this));
    }

    public void setTrackingInfo(String stepInfo, String reportCode) {
        this.stepInfo = stepInfo;
        this.reportCode = reportCode;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        // Only the answer mark image is handled. Its tag is the cell position set in getView, and
        // the navigator receives the beans collected so far. The top activity must be a
        // FragmentActivity for the cast.
        if (v.getId() == R.id.iv_now_rate_report) {
            KlzzNavigator.getInstance((FragmentActivity) ActivityUtils.getTopActivity()).toHomeworkResults(answerList, (Integer) v.getTag(), null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Grid adapter that writes into the outer answerList as a side effect of creating cell views.
     */
    protected class AnswerGridAdapter extends GridAdapter {
        int checkpointIndex = 0;
        List<ReportDataBean.AnswerInfoBean> answers;
        View.OnClickListener clickListener;

        AnswerGridAdapter(List<ReportDataBean.AnswerInfoBean> answers, int curCheckpoint, View.OnClickListener listener) {
            this.answers = answers;
            this.checkpointIndex = curCheckpoint;
            this.clickListener = listener;
            // With null answers, answerList is left as it was and getCount returns 0.
            if (answers != null) {
                answerList = new ArrayList<>(answers.size());
            }
        }

        private void addAnswerViewBean(ReportDataBean.AnswerInfoBean answerInfoBean, int position, boolean rightAnswer) {
            AnswerViewBean bean = new AnswerViewBean();
            bean.setTitle(answerInfoBean.getTargetPointName());
            bean.setMineUrl(answerInfoBean.getAnswerImgUrl());
            bean.setAnswerUrl(answerInfoBean.getTrueImgUrl());
            // Falls back to the counselor analysis when the answer description is empty.
            bean.setAnswerDesc(TextUtils.isEmpty(answerInfoBean.getAnswerDesc()) ? answerInfoBean.getCounselorAnalyze() : answerInfoBean.getAnswerDesc());
            bean.setPosition(position);
            bean.setAnswerResult(rightAnswer);
            // Total is the full answer count, not the number of beans collected so far.
            bean.setTotal(getCount());
            bean.setGuideVideoPath(answerInfoBean.getGuideVideoPath());

            answerList.add(bean);
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_correct_rate_report_grid_big_mode, parent, false);
            TextView tv = view.findViewById(R.id.tv_now_rate_report);
            ImageView iv = view.findViewById(R.id.iv_now_rate_report);

            ReportDataBean.AnswerInfoBean answerInfoBean = answers.get(position);
            // Two-digit numbering: position 0 gives "01", position 11 gives "12", and position 99
            // gives "100" unpadded.
            String xh = String.valueOf(position + 1);
            tv.setText(xh.length() > 1 ? xh : "0" + xh);
            // 是否正确
            boolean rightAnswer = answerInfoBean.getAnswer() == 1;
            iv.setImageResource(rightAnswer ? R.drawable.ic_gou_big : R.drawable.ic_cha_big);
            // The tag carries the position that onClick passes to navigation.
            iv.setTag(position);

            iv.setOnClickListener(clickListener);
            addAnswerViewBean(answerInfoBean, position, rightAnswer);
            return view;
        }

        @Override
        public int getCount() {
            return answers == null ? 0 : answers.size();
        }
    }
}
