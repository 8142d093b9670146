/*
 * Fills a test report view with three grids: one cell per answered question showing its index and
 * a right or wrong mark, and two two-column tables that pair courseware names with the points
 * gained and the points not gained. bindReport picks an adapter for each grid and falls back to a
 * single star cell when a point list is null or empty. Each answer cell's getView also builds an
 * AnswerViewBean into the shared answerViews list. Tapping a cell's mark passes that list and the
 * cell's position to the homework results navigation.
 */
package com.fendadex.think.evaluation.topic;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;

import java.util.ArrayList;
import java.util.List;

public class ReportGridHolder implements View.OnClickListener {
    private final GridLayout answerGrid;
    private final GridLayout gotPointGrid;
    private final GridLayout unGotPointGrid;
    /**
     * Filled by AnswerGridAdapter: it is reset to a new empty list when the adapter is built with
     * answers, then appended to by each getView call. onClick hands it to the navigator.
     */
    private ArrayList<AnswerViewBean> answerViews;

    ReportGridHolder(View view) {
        answerGrid = view.findViewById(R.id.grid_answer_topic);
        gotPointGrid = view.findViewById(R.id.gl_get_topic);
        unGotPointGrid = view.findViewById(R.id.gl_wait_topic);

        // The radius pairs give 30dp to the top-left and bottom-left corners only; the un-got grid
        // below gets the opposite corners.
        gotPointGrid.setBackground(createRoundedBackground(
                ContextCompat.getColor(gotPointGrid.getContext(), R.color.colorGet),
                new float[]{
                        SizeUtils.dp2px(30.0F), SizeUtils.dp2px(30.0F), // 左上角
                        0, 0,             // 右上角
                        0, 0,             // 右下角
                        SizeUtils.dp2px(30.0F), SizeUtils.dp2px(30.0F)  // 左下角
                })
        );

        unGotPointGrid.setBackground(createRoundedBackground(
                ContextCompat.getColor(gotPointGrid.getContext(), R.color.colorLose),
                new float[]{
                        0, 0,             // 左上角
                        SizeUtils.dp2px(30.0F), SizeUtils.dp2px(30.0F), // 右上角
                        SizeUtils.dp2px(30.0F), SizeUtils.dp2px(30.0F), // 右下角
                        0, 0          // 左下角
                }));
    }

    /**
     * 创建圆角背景的工具方法
     */
    private GradientDrawable createRoundedBackground(int color, float[] radii) {
        // radii holds eight values, an x and y radius for each corner in the order top-left,
        // top-right, bottom-right, bottom-left, as GradientDrawable.setCornerRadii requires.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /**
     * Flattens point groups into row-major cells for a two-column grid: a header row, then one row
     * per point name with the bracketed courseware name on the left. For a bean named A with
     * points p1 and p2 the list becomes 课程名称, 知识点, 《A》, p1, 《A》, p2.
     */
    private List<String> buildPointNames(List<ReportTopicDataBean.GotPointBean> pointBeenList) {
        List<String> gotTexts = new ArrayList<>();
        gotTexts.add("课程名称");
        gotTexts.add("知识点");
        for (ReportTopicDataBean.GotPointBean gotPointBean : pointBeenList) {
            String coursewareName = gotPointBean.getCoursewareName();
            gotTexts.add("《" + coursewareName + "》");
            List<String> pointName = gotPointBean.getPointName();
            for (int j = 0; j < pointName.size(); j++) {
                // The name was already added before the loop for the first point, so it is
                // repeated only from the second point on, keeping each point in the right-hand
                // column.
                if (j > 0) {
                    gotTexts.add("《" + coursewareName + "》");
                }
                gotTexts.add(pointName.get(j));
            }
        }
        return gotTexts;
    }

    public void bindReport(ReportTopicDataBean data, int evdId) {
        List<ReportTopicDataBean.AnswerInfoBean> answerInfo = data.getAnswerInfo();
        // When answerInfo is null the answer grid keeps whatever adapter it had, and answerViews
        // is not reset.
        if (answerInfo != null) {
            AnswerGridAdapter adapter = new AnswerGridAdapter(answerInfo, evdId, this);
            answerGrid.setAdapter(adapter);
        }

        List<ReportTopicDataBean.GotPointBean> getPoint = data.getGotPoint();
        if (getPoint != null && getPoint.size() > 0) {
            // Two columns match the name and point pairs from buildPointNames; zero vertical
            // spacing plus a divider colour draws the table lines.
            gotPointGrid.setGridColumns(2);
            gotPointGrid.setGridVerticalSpaceAndSkip(0, 0);
            gotPointGrid.setGridVerticalDividerColor(Color.parseColor("#EDEDEC"));
            TextGridAdapter gotAdapter = new TextGridAdapter(buildPointNames(getPoint), true);
            gotPointGrid.setAdapter(gotAdapter);
        } else {
            // With no points the grid shows one star cell in a single column; true selects the
            // got-style star drawable.
            gotPointGrid.setGridColumns(1);
            StarGridAdapter gotAdapter = new StarGridAdapter(true);
            gotPointGrid.setAdapter(gotAdapter);
        }

        List<ReportTopicDataBean.GotPointBean> unGetPoint = data.getUnGotPoint();
        if (unGetPoint != null && unGetPoint.size() > 0) {
            unGotPointGrid.setGridColumns(2);
            unGotPointGrid.setGridVerticalSpaceAndSkip(0, 0);
            unGotPointGrid.setGridVerticalDividerColor(Color.parseColor("#EDEDEC"));
            unGotPointGrid.setAdapter(new TextGridAdapter(buildPointNames(unGetPoint), false));
        } else {
            unGotPointGrid.setGridColumns(1);
            StarGridAdapter gotAdapter = new StarGridAdapter(false);
            unGotPointGrid.setAdapter(gotAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the position stored by AnswerGridAdapter.getView, so the navigator opens the
        // entry at that index of answerViews. The top activity is cast to FragmentActivity, so
        // this expects to run inside one.
        if (view.getId() == R.id.iv_rate_report) {
            KlzzNavigator.getInstance(((FragmentActivity) ActivityUtils.getTopActivity()))
                    .toHomeworkResults(answerViews, (Integer) view.getTag(), null);
        }
    }

    protected class AnswerGridAdapter extends GridAdapter {
        private List<ReportTopicDataBean.AnswerInfoBean> answers;
        private int evdId;
        private View.OnClickListener clickListener;

        AnswerGridAdapter(List<ReportTopicDataBean.AnswerInfoBean> answers, int evdId, View.OnClickListener clickListener) {
            this.answers = answers;
            this.evdId = evdId;
            this.clickListener = clickListener;
            // Each new adapter discards the beans collected for the previous report.
            if (answers != null) {
                answerViews = new ArrayList<>(answers.size());
            }
        }

        private void addAnswerView(ReportTopicDataBean.AnswerInfoBean answerInfoBean,
                                   int evdId, int position, boolean answerResult) {
            AnswerViewBean viewBean = new AnswerViewBean();
            viewBean.setTitle(answerInfoBean.getTargetPointName());
            viewBean.setMineUrl(answerInfoBean.getAnswerImgUrl());
            viewBean.setAnswerUrl(answerInfoBean.getTrueImgUrl());
            viewBean.setAnswerDesc(answerInfoBean.getAnswerDesc());
            viewBean.setPosition(position);
            viewBean.setAnswerResult(answerResult);
            // getCount is the answer list size, so every bean carries the total number of
            // questions.
            viewBean.setTotal(getCount());
            viewBean.setEvdId(evdId);
            viewBean.setGuideVideoPath(answerInfoBean.getGuideVideoPath());
            answerViews.add(viewBean);
        }

        @Override
        public View getView(int i, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_correct_rate_report_grid, parent, false);
            ReportTopicDataBean.AnswerInfoBean bean = answers.get(i);
            TextView tvReport = view.findViewById(R.id.tv_index_report);
            ImageView ivRate = view.findViewById(R.id.iv_rate_report);
            TextView tvRate = view.findViewById(R.id.tv_rate_report);
            tvRate.setText("分");
            tvRate.setVisibility(View.INVISIBLE);
            // Positions are shown one-based and padded to two digits: 0 becomes 01, 9 becomes 10,
            // and 99 becomes 100 with no padding.
            String indexValue = String.valueOf(i + 1);
            if (indexValue.length() < 2) {
                indexValue = "0" + indexValue;
            }
            tvReport.setText(indexValue);
            // Only an answer value of 1 counts as correct; any other value shows the cross icon.
            boolean answerResult = bean.getAnswer() == 1;
            // A bean is added each time the grid asks for this view.
            addAnswerView(bean, evdId, i, answerResult);
            ivRate.setImageResource(answerResult ? R.drawable.ic_gou_big : R.drawable.ic_cha_big);
            // The position tag is read back as an Integer in onClick.
            ivRate.setTag(i);
            ivRate.setOnClickListener(clickListener);
            return view;
        }

        @Override
        public int getCount() {
            return answers != null ? answers.size() : 0;
        }
    }

    protected class TextGridAdapter extends GridAdapter {

        private List<String> texts;
        private boolean gotStyle;

        TextGridAdapter(List<String> texts, boolean gotStyle) {
            this.texts = texts;
            this.gotStyle = gotStyle;
        }

        @Override
        public View getView(int i, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_text_title_grid, parent, false);
            TextView pointNameView = view.findViewById(R.id.tv_title_grid);
            pointNameView.getPaint().setFakeBoldText(true);
            pointNameView.setText(texts.get(i));
            // Cells 0 and 1 are the header labels from buildPointNames and keep the hint colour;
            // later cells use the got or un-got colour.
            if (i > 1) {
                pointNameView.setTextColor(ContextCompat.getColor(parent.getContext(),
                        gotStyle ? R.color.color_5DAFEF : R.color.color_EFBD5D));
            } else {
                pointNameView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorTextHintBlack));
            }
            return view;
        }

        @Override
        public int getCount() {
            return texts != null ? texts.size() : 0;
        }
    }

    protected class StarGridAdapter extends GridAdapter {
        private final boolean showFilled;

        StarGridAdapter(boolean showFilled) {
            this.showFilled = showFilled;
        }

        @Override
        public View getView(int i, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_img_star_grid, parent, false);
            ImageView ivStar = view.findViewById(R.id.iv_star_grid);
            // showFilled true picks icon_star_normal and false picks icon_star_press.
            ivStar.setImageResource(showFilled ? R.drawable.icon_star_normal : R.drawable.icon_star_press);
            return view;
        }

        @Override
        public int getCount() {
            // Always one cell, used as the placeholder when a point list is empty.
            return 1;
        }
    }
}
