/*
 * Shows a grid with one cell per question of a report, and builds a score-detail table dialog from
 * the report's JSON score table. bindReport resets the cached state and installs a grid adapter.
 * As the grid asks for views, the adapter appends one ScoreDetailItem per answer to rowCells and
 * one AnswerViewBean to answerViewBeans. Tapping a question's icon opens the homework result
 * screen at that position. Tapping the detail icon fills detailCells from the numbered tables when
 * it is empty, checking cells against the matching answer in rowCells, and then shows the cells in
 * a dialog.
 */
package com.fendadex.think.evaluation.old;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.ui.dialog.ScoreDetailItem;
import com.fendadex.obberen.pad.ui.dialog.ScoreDetailsDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CorrectRateReport implements View.OnClickListener {
    private final GridLayout gridLayout;
    /**
     * Holds the tables under keys "table1", "table2" and so on; onClick reads them in that order
     * until a key is missing.
     */
    private JsonObject scoreTable;
    /**
     * One entry per answered question, in the order in which getView was called, so the cell
     * indexes in fillDetailCells depend on that order.
     */
    private List<ScoreDetailItem> rowCells;
    private List<ScoreDetailItem> detailCells;
    /**
     * Fixed by the first non-null row read after bindReport. All later rows of all tables are read
     * up to this width.
     */
    private int columnCount;
    private ArrayList<AnswerViewBean> answerViewBeans;

    CorrectRateReport(View rootView) {
        gridLayout = rootView.findViewById(R.id.grid_view_report);
        rootView.findViewById(R.id.iv_rate_detail_report).setOnClickListener(this);
    }

    /**
     * Turns one JSON table into flat cells. Row 0 has no matching answer, so its cells are never
     * highlighted. From row 1 on, row i is matched with rowCells[i + currentNum - 1]; for example,
     * currentNum 5 and i = 1 give rowCells[5].
     */
    private void fillDetailCells(JsonArray jsonTable, int currentNum) {
        for (int i = 0; i < jsonTable.size(); i++) {
            ScoreDetailItem preDetailItem = null;

            JsonArray jsonArray = jsonTable.get(i).isJsonNull() ? null : jsonTable.get(i).getAsJsonArray();
            if (i > 0 && !rowCells.isEmpty()) {
                // An index past the end is clamped to the last answer. If rowCells is still empty
                // because the grid has not built any views, preDetailItem stays null and nothing
                // is highlighted.
                preDetailItem = i + currentNum - 1 < rowCells.size() ? rowCells.get(i + currentNum - 1) : rowCells.get(rowCells.size() - 1);
            }

            if (jsonArray != null) {
                if (columnCount == 0) {
                    columnCount = jsonArray.size();
                }

                for (int j = 0; j < columnCount; j++) {
                    ScoreDetailItem scoreDetailItem;
                    String score;
                    if (jsonArray.get(j).isJsonNull()) {
                        score = "";
                    } else {
                        score = jsonArray.get(j).getAsString();
                    }

                    // A "-1" cell ends its row: the rest of the columns are skipped and no cell is
                    // added for them.
                    if ("-1".equals(score)) {
                        break;
                    }

                    scoreDetailItem = new ScoreDetailItem();
                    scoreDetailItem.setTitle(StringUtils.null2Length0(score));
                    // A null or empty cell is added with an empty title and the note flag set.
                    scoreDetailItem.setHasNote(TextUtils.isEmpty(score));

                    if (!TextUtils.isEmpty(score) && preDetailItem != null) {
                        if (score.contains("-")) {
                            // When the matching answer is not highlighted (not correct), a range
                            // cell stays plain.
                            if (!preDetailItem.isHighlighted()) {
                                scoreDetailItem.setHighlighted(false);
                                detailCells.add(scoreDetailItem);
                                continue;
                            }

                            // a range such as "10-20s": highlighted when the answer time lies within it
                            String[] seconds = score.replaceAll("秒", "")
                                    .replaceAll("s", "").split("-");
                            // Both ends must be plain numbers. For example, "10-20秒" becomes
                            // ["10", "20"], and an answer time of 15 highlights the cell.
                            boolean isValid = seconds.length >= 2 && RegexUtils.isMatch("-?\\d+(\\.\\d+)?", seconds[0])
                                    && RegexUtils.isMatch("-?\\d+(\\.\\d+)?", seconds[1]);
                            if (isValid) {
                                scoreDetailItem.setHighlighted(preDetailItem.getOrder() >= Double.parseDouble(seconds[0])
                                        && preDetailItem.getOrder() <= Double.parseDouble(seconds[1]));
                                detailCells.add(scoreDetailItem);
                                continue;
                            }

                            // A range cell with non-numeric ends is added with the highlight left
                            // at its default.
                            detailCells.add(scoreDetailItem);
                            continue;
                        }

                        // Highlighted in three cases: the last column when the answer was wrong;
                        // the second-to-last column when the answer was right but scored 0 or
                        // less; and the literal 超时 cell when the answer's total (its timeout flag)
                        // is 1.
                        if (j == columnCount - 1 && !preDetailItem.isHighlighted()
                                || j == columnCount - 2 && preDetailItem.isHighlighted() && preDetailItem.getScore() <= 0
                                || "超时".equals(score) && preDetailItem.getTotal() == 1) {
                            scoreDetailItem.setHighlighted(true);
                        }
                        detailCells.add(scoreDetailItem);
                    } else {
                        // Empty cells and row-0 cells go through as they are.
                        detailCells.add(scoreDetailItem);
                    }
                }
            }
        }
    }

    /**
     * Resets detailCells so the next tap on the detail icon rebuilds the dialog from this report.
     * The new adapter's constructor replaces rowCells and answerViewBeans.
     */
    public void bindReport(ReportDataBean reportData, int evdId) {
        // Together with columnCount = 0, this makes the next tap on the detail icon rebuild the
        // table for the new report.
        detailCells = new ArrayList<>();
        columnCount = 0;
        scoreTable = reportData.getScoreTable();

        List<ReportDataBean.AnswerInfoBean> answerInfoList = reportData.getAnswerInfo();
        gridLayout.setAdapter(new CorrectRateGridAdapter(answerInfoList, evdId, CorrectRateReport.this));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_rate_report) {
            // The tag is the grid position set in getView, so the result screen opens at the
            // tapped question within answerViewBeans.
            KlzzNavigator.getInstance((FragmentActivity) ActivityUtils.getTopActivity()).toHomeworkResults(answerViewBeans, (int) v.getTag(), null);
        } else if (id == R.id.iv_rate_detail_report) {
            if (scoreTable == null || scoreTable.size() <= 0) {
                ToastUtils.showShort(R.string.common_no_data);
            } else {
                // The table is built only while detailCells is empty. Later taps reuse the cells
                // until the next bindReport.
                if (detailCells.size() == 0) {
                    int currentNum = 0;
                    int rows = 0;
                    do {
                        int tableNum = rows + 1;
                        // table1, table2, ... are read in turn; the first missing or JSON-null key
                        // stops the loop, so a gap in the numbering hides all later tables.
                        if (scoreTable.get("table" + tableNum) == null || scoreTable.get("table" + tableNum).isJsonNull()) {
                            break;
                        }

                        JsonArray tableArray = scoreTable.getAsJsonArray("table" + tableNum);
                        // From the second table on, a blank row as wide as that table's first row
                        // is inserted as a separator before its cells.
                        if (detailCells != null && detailCells.size() > 0) {
                            int itemCount = tableArray.get(0).getAsJsonArray().size();
                            for (int k = 0; k < itemCount; k++) {
                                ScoreDetailItem detailItem = new ScoreDetailItem();
                                detailItem.setTitle("");
                                detailCells.add(detailItem);
                            }
                        }

                        fillDetailCells(tableArray, currentNum);
                        // The offset is a running total over earlier tables. A 7-row first
                        // table gives currentNum 5 for the next table.
                        currentNum += tableArray.size() - 2;
                        rows = tableNum;
                    } while (true);
                }

                FragmentActivity activity = (FragmentActivity) ActivityUtils.getTopActivity();
                // The dialog gets the flat cell list and uses columnCount to lay it out in rows.
                new ScoreDetailsDialog(activity, detailCells, columnCount).buildAndShow();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * An inner class, so getView and collectAnswerView write directly into the outer report's
     * lists.
     */
    protected class CorrectRateGridAdapter extends GridAdapter {

        List<ReportDataBean.AnswerInfoBean> answerInfos;
        int evdId;
        View.OnClickListener clickListener;

        /**
         * As an inner class, this adapter writes the outer report's rowCells and answerViewBeans.
         * Both are set to empty lists when answerInfos is null.
         */
        CorrectRateGridAdapter(List<ReportDataBean.AnswerInfoBean> answerInfos, int evdId, View.OnClickListener clickListener) {
            this.answerInfos = answerInfos;
            this.evdId = evdId;
            this.clickListener = clickListener;

            if (answerInfos != null) {
                rowCells = new ArrayList<>(this.answerInfos.size());
                answerViewBeans = new ArrayList<>(this.answerInfos.size());
            } else {
                rowCells = new ArrayList<>();
                answerViewBeans = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return answerInfos == null ? 0 : answerInfos.size();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            View correctView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_correct_rate_report_grid, parent, false);
            TextView rateText = correctView.findViewById(R.id.tv_index_report);
            TextView rateScoreText = correctView.findViewById(R.id.tv_rate_report);
            ImageView rateIcon = correctView.findViewById(R.id.iv_rate_report);
            ReportDataBean.AnswerInfoBean answerInfo = answerInfos.get(position);
            rateText.setText(String.valueOf(position + 1));
            int answer = answerInfo.getAnswer();
            // For example, a score that prints as "80.0" loses its ".0" and shows as 80.
            String rate = String.valueOf(answerInfo.getScore());
            if (rate.endsWith(".00")) {
                rate = rate.replaceAll(".00", "");
            }
            if (rate.endsWith(".0")) {
                rate = rate.replaceAll("\\.0", "");
            }
            if (rate.endsWith("0") && rate.contains(".")) {
                rate = rate.replaceAll("0", "");
            }
            rateScoreText.setText(StringUtils.getString(R.string.report_rate, rate));
            // Only answer == 1 counts as correct. That choice sets the tick or cross icon and the
            // row's highlight used in fillDetailCells.
            boolean correct = answer == 1;
            rateIcon.setImageResource(correct ? R.drawable.ic_gou_big : R.drawable.ic_cha_big);
            rateIcon.setTag(position);
            rateIcon.setOnClickListener(clickListener);

            ScoreDetailItem scoreDetailItem = new ScoreDetailItem();
            scoreDetailItem.setHighlighted(correct);
            scoreDetailItem.setScore(answerInfo.getScore());
            // The order field holds the answer time, and the range cells in fillDetailCells
            // compare against it; total holds the timeout flag.
            scoreDetailItem.setOrder(answerInfo.getTimeLong());
            scoreDetailItem.setTotal(answerInfo.getIsTimeOut());
            // Each getView call appends, so the position of an entry in rowCells follows the order
            // of the calls.
            rowCells.add(scoreDetailItem);

            collectAnswerView(answerInfo, position, correct);
            return correctView;
        }

        private void collectAnswerView(ReportDataBean.AnswerInfoBean answerInfoBean, int position, boolean answerResult) {
            AnswerViewBean answerViewBean = new AnswerViewBean();
            answerViewBean.setTitle(answerInfoBean.getTargetPointName());
            answerViewBean.setMineUrl(answerInfoBean.getAnswerImgUrl());
            answerViewBean.setAnswerUrl(answerInfoBean.getTrueImgUrl());
            answerViewBean.setAnswerDesc(answerInfoBean.getAnswerDesc());
            answerViewBean.setPosition(position);
            answerViewBean.setAnswerResult(answerResult);
            // Every bean carries the full question count from getCount alongside its own position.
            answerViewBean.setTotal(getCount());
            answerViewBean.setEvdId(evdId);
            answerViewBean.setGuideVideoPath(answerInfoBean.getGuideVideoPath());
            answerViewBeans.add(answerViewBean);
        }
    }
}
