/*
 * Drives the answer section of the camp report: a grid of per-question results, a radar chart of
 * point scores, and two buttons that open detail dialogs. bindData stores the raw score tables and
 * installs an AnswerGridAdapter, whose getView also appends a ScoreDetailItem and an
 * AnswerViewBean per question to this object's lists. onClick reads those lists later: answer
 * icons open the worked solutions, the rate button builds detail cells from the score table
 * matched against the answer items, and the grasp button builds five-column labels for
 * CampGraspDialog. Both detail lists are built on first use and then reused; bindData doesn't
 * clear them or columnCount.
 */
package com.fendadex.think.evaluation.camp;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.fendadex.common.widget.chart.RadarChartView;
import com.fendadex.common.widget.chart.RadarItem;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.ui.dialog.ScoreDetailItem;
import com.fendadex.obberen.pad.ui.dialog.ScoreDetailsDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CampReportView implements View.OnClickListener {
    private final GridLayout gridReport;
    private final RadarChartView radarChart;

    CampReportView(View campReport) {
        this.gridReport = campReport.findViewById(R.id.grid_view_report);
        this.radarChart = campReport.findViewById(R.id.radar_camp);
        // Only the two buttons are wired here; the per-question icons get this listener through
        // AnswerGridAdapter.
        campReport.findViewById(R.id.iv_rate_detail_camp).setOnClickListener(this);
        campReport.findViewById(R.id.iv_knowledge_grasp_camp).setOnClickListener(this);
    }

    private JsonArray scoreTable;
    private JsonArray scoreDetail;
    private List<ScoreDetailItem> answerItems;
    private List<ScoreDetailItem> detailItems;
    private List<String> knowledgeItems;
    private int columnCount;

    private void fillKnowledgeItems(JsonArray gradeDetails) {
        // Five header labels come first, then five values per record, matching CampGraspDialog's
        // five columns; two records give fifteen items in three rows.
        if (knowledgeItems==null)knowledgeItems=new ArrayList<>();
        knowledgeItems.add(StringUtils.getString(R.string.report_topic_model));
        knowledgeItems.add(StringUtils.getString(R.string.report_topic_model_total_score));
        knowledgeItems.add(StringUtils.getString(R.string.report_topic));
        knowledgeItems.add(StringUtils.getString(R.string.report_topic_total_score));
        knowledgeItems.add(StringUtils.getString(R.string.report_topic_get_score));
        for (int i = 0; i < gradeDetails.size(); i++) {
            JsonObject jsonItem=gradeDetails.get(i).getAsJsonObject();
            // Each element must be a JSON object, since getAsJsonObject throws otherwise.
            ScoreDetailBean detailBean = GsonUtils.getGson().fromJson(jsonItem, ScoreDetailBean.class);
            knowledgeItems.add(detailBean.getModel());
            knowledgeItems.add(detailBean.getModelTotal());
            knowledgeItems.add(detailBean.getTopic());
            knowledgeItems.add(detailBean.getTopicTotal());
            knowledgeItems.add(detailBean.getScore());
        }
    }

    private void setupRadar(List<ReportCampDataBean.InfoBean> targetPointArr) {
        List<RadarItem> radarItems=new ArrayList<>(5);
        // The axis maximum is the largest maxScore across all items, or 0 for an empty list.
        float maxMaxAxis=0.0f;

        for (ReportCampDataBean.InfoBean infoBean : targetPointArr) {
            float maxScore = infoBean.getMaxScore();
            float score = infoBean.getScore();
            maxMaxAxis=Math.max(maxMaxAxis,maxScore);
            // The percentage is truncated, not rounded: a score of 7 out of 9 gives 77.7 and shows
            // 77%.
            String radarTitle=StringUtils.getString(R.string.report_radar_item,infoBean.getName(),(int) (score/maxScore*100)+"%");
            RadarItem radarItem=new RadarItem(radarTitle,score,maxScore);
            // The span runs from the first line break to the end of the title, so it covers
            // whatever follows that break.
            radarItem.setSpanStart(radarTitle.indexOf("\n"));
            radarItem.setSpanEnd(radarTitle.length());
            radarItems.add(radarItem);
        }
        radarChart.setMaxAxis(maxMaxAxis);
        radarChart.setDataList(radarItems);
    }

    private void buildDetailItems(JsonArray scoreTable) {
        detailItems = new ArrayList<>(scoreTable.size());
        for (int i = 0; i < scoreTable.size(); i++) {
            JsonArray entry=scoreTable.get(i).getAsJsonArray();
            // Row 0 is the header and gets no answer. Row i uses answer i - 1, clamped to the last
            // answer, so with three answers, row 3 and every later row use answer index 2.
            // answerItems is filled by AnswerGridAdapter.getView, so the grid must have built its
            // cells before this runs.
            ScoreDetailItem answerItem= i>0&&answerItems!=null&&!answerItems.isEmpty()?answerItems.get(((i-1) >= answerItems.size() ? answerItems.size() - 1 : (i-1))):null;
            if (entry==null) continue;
            // The column count is taken from the first non-null row and then applied to every row;
            // the detail dialog also receives it.
            if (columnCount==0) columnCount = entry.size();
            for (int j = 0; j < columnCount; j++) {
                String val = entry.get(j).isJsonNull()?"":entry.get(j).getAsString();
                // A "-1" cell ends the row early, so such rows add fewer items.
                if ("-1".equals(val)) break;
                ScoreDetailItem item=new ScoreDetailItem();
                item.setTitle(StringUtils.null2Length0(val));
                if (!TextUtils.isEmpty(val)&&answerItem!=null){
                    // Values without a dash are single score cells. The last column is highlighted
                    // when the answer is wrong, and the second-to-last when it is right but scored
                    // 0 or less.
                    if (!val.contains("-")){
                        //满分项或0分项，取提示最后一行根据是否选中的值进行判断
                        if(j==columnCount-1&&!answerItem.isHighlighted()||
                                j==columnCount-2&&answerItem.isHighlighted()&&answerItem.getScore()<=0){
                            item.setHighlighted(true);
                        }
                        detailItems.add(item);
                    }else {
                        //区间项
                        if (!answerItem.isHighlighted()){
                            detailItems.add(item);
                        }else {
                            //去掉值中的s和秒
                            String replace = val.replaceAll("秒", "");
                            String replace1 = replace.replaceAll("s", "");
                            String[] time = replace1.split("-");
                            boolean isDuration=time.length>=2&&RegexUtils.isMatch("-?\\d+(\\.\\d+)?", time[0]) && RegexUtils.isMatch("-?\\d+(\\.\\d+)?", time[1]);
                            if (!isDuration){
                                detailItems.add(item);
                            }else {
                                item.setHighlighted(answerItem.getOrder()>=Double.valueOf(time[0])&&answerItem.getOrder()<=Double.valueOf(time[1]));
                                detailItems.add(item);
                            }
                        }
                    }
                }else {
                    // Empty cells, header-row cells and cells with no matching answer are added
                    // unhighlighted.
                    detailItems.add(item);
                }
            }
        }
    }

    /**
     * Filled per question by AnswerGridAdapter and handed to the navigator when an answer icon is
     * tapped.
     */
    private ArrayList<AnswerViewBean> answerViewBeans;

    /**
     * 包含答案的宫格
     */
    protected class AnswerGridAdapter extends GridAdapter {
        List<ReportCampDataBean.AnswerInfoBean> answers;
        View.OnClickListener clickListener;
        int evdId;

        AnswerGridAdapter(List<ReportCampDataBean.AnswerInfoBean> answers, int evdId, View.OnClickListener clickListener) {
            this.answers = answers;
            this.evdId = evdId;
            this.clickListener = clickListener;
            // Both lists are replaced only when answers is non-null, so a null answer list leaves
            // any earlier lists in place.
            if (answers!=null){
                answerItems = new ArrayList<>(answers.size());
                answerViewBeans = new ArrayList<>(answers.size());
            }
        }

        @Override
        public int getCount() {
            return answers == null ? 0 : answers.size();
        }

        @Override
        public View getView(int i, ViewGroup parent) {
            View gridView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_correct_rate_report_grid, parent, false);
            TextView topicIndex = gridView.findViewById(R.id.tv_index_report);
            TextView percent = gridView.findViewById(R.id.tv_rate_report);
            ImageView iconCheck = gridView.findViewById(R.id.iv_rate_report);
            ReportCampDataBean.AnswerInfoBean answer = answers.get(i);
            topicIndex.setText(String.valueOf(i + 1));
            int answerResult = answer.getAnswer();
            String realScore = String.valueOf(answer.getScore());
            // A trailing ".0" or ".00" is dropped from the printed score, so 5.0 is shown as 5.
            realScore = realScore.endsWith(".00") ? realScore.replaceAll(".00", "") : realScore;
            realScore = realScore.endsWith(".0") ? realScore.replaceAll("\\.0", "") : realScore;
            //去掉小数末尾的0
            realScore = realScore.endsWith("0") && realScore.contains(".") ? realScore.replaceAll("0", "") : realScore;
            percent.setText(StringUtils.getString(R.string.report_rate, realScore));
            iconCheck.setImageResource(answerResult == 1 ? R.drawable.ic_gou_big : R.drawable.ic_cha_big);
            // The position is stored as the tag so onClick can pass it on as the start index.
            iconCheck.setTag(i);
            iconCheck.setOnClickListener(clickListener);
            ScoreDetailItem item=new ScoreDetailItem();
            item.setHighlighted(answerResult==1);
            item.setScore(answer.getScore());
            // The answer time is stored as the order value that buildDetailItems compares with the
            // range cells.
            item.setOrder(answer.getTimeLong());
            answerItems.add(item);
            recordAnswer(answer,i,answerResult==1);
            return gridView;
        }

        private void recordAnswer(ReportCampDataBean.AnswerInfoBean answerInfoBean, int topicIndex,boolean lit) {
            AnswerViewBean data = new AnswerViewBean();
            data.setTitle(answerInfoBean.getTargetPointName());
            data.setMineUrl(answerInfoBean.getAnswerImgUrl());
            data.setAnswerUrl(answerInfoBean.getTrueImgUrl());
            data.setAnswerDesc(answerInfoBean.getAnswerDesc());
            data.setPosition(topicIndex);
            data.setAnswerResult(lit);
            // Total is the size of the whole answer list, not the number recorded so far.
            data.setTotal(getCount());
            data.setEvdId(evdId);
            data.setGuideVideoPath(answerInfoBean.getGuideVideoPath());
            answerViewBeans.add(data);
        }
    }


    protected static class ScoreDetailBean {
        /**
         * JSON keys a to e map to these fields; fillKnowledgeItems reads them in the order a, c,
         * b, e, d.
         */
        @SerializedName("a")
        private String model;
        @SerializedName("b")
        private String topic;
        @SerializedName("c")
        private String modelTotal;
        @SerializedName("d")
        private String score;
        @SerializedName("e")
        private String topicTotal;

        /**
         * Each getter returns an empty string instead of null, so missing keys leave blank cells.
         */
        public String getModel() {
            return StringUtils.null2Length0(model);
        }

        public String getModelTotal() {
            return StringUtils.null2Length0(modelTotal);
        }

        public String getTopicTotal() {
            return StringUtils.null2Length0(topicTotal);
        }

        public String getTopic() {
            return StringUtils.null2Length0(topic);
        }

        public String getScore() {
            return StringUtils.null2Length0(score);
        }
    }

    public void bindData(ReportCampDataBean data, int evdId) {
        this.scoreTable = data.getScoreTable();
        this.scoreDetail = data.getScoreDetail();
        List<ReportCampDataBean.AnswerInfoBean> answerInfo = data.getAnswerInfo();
        gridReport.setAdapter(new AnswerGridAdapter(answerInfo, evdId, this));
        // The answer grid is set up before the radar checks, so a report without point data still
        // shows its answers.
        if (data.getFirstTargetPointArr()==null)return;
        List<ReportCampDataBean.InfoBean> infos = data.getFirstTargetPointArr().getInfo();
        if (infos == null ) return;
        setupRadar(infos);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId ==R.id.iv_rate_report){
            // answerViewBeans stays null until an adapter with a non-null answer list has been
            // created.
            if (answerViewBeans==null){
                ToastUtils.showShort("数据异常");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            //点击评测报告中的正确率时跳转到题目具体解答界面
            Integer index = (Integer) v.getTag();
            // The top activity is cast to FragmentActivity, so this branch needs a
            // FragmentActivity in front.
            KlzzNavigator navigator = KlzzNavigator.getInstance((FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity());
            navigator.toHomeworkResults(answerViewBeans,index,null);
        }else if (viewId ==R.id.iv_rate_detail_camp){
            //打开正确率详情，先构建详情数据
            if (scoreTable==null||scoreTable.size()<=0){
                ToastUtils.showShort(R.string.common_no_data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            //根据正确率table构建正确率详情数据
            if (detailItems == null)buildDetailItems(scoreTable);
            new ScoreDetailsDialog((FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity(),detailItems,columnCount).buildAndShow();
        }else if (viewId ==R.id.iv_knowledge_grasp_camp){
            //完全掌握详情，先构建数据列表
            if (scoreDetail==null||scoreDetail.size()<=0){
                ToastUtils.showShort(R.string.common_no_data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (knowledgeItems==null) fillKnowledgeItems(scoreDetail);
            new CampGraspDialog((FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity(),knowledgeItems).buildAndShow();
        }
        // Every branch reports the click exactly once, either here or just before its early
        // return.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
