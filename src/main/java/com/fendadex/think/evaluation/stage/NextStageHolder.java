/*
 * Renders the "next stage" part of a stage report from a ReportStageBean. The constructor looks up
 * three views once, and bindNextStage then fills the detail text from the next-stage counts and
 * content. The subject list goes into a grid through NextSubjectAdapter, which builds one card per
 * subject and picks each card's background from backgroundForIndex by position. When there are no
 * subjects, the grid and tips are hidden instead.
 */
package com.fendadex.think.evaluation.stage;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportStageBean;

import java.util.List;

public class NextStageHolder {

    private final TextView detailText;
    private final TextView tipsText;
    private final GridLayout nextGrid;

    /**
     * The passed view must contain all three ids; the found views are kept for every later bind.
     */
    NextStageHolder(View v) {
        detailText = v.findViewById(R.id.tv_next_detail_stage);
        tipsText = v.findViewById(R.id.tv_next_tips_stage);
        nextGrid = v.findViewById(R.id.grid_next_stage);

    }


    /**
     * The next-stage object is read with no null check, so the bean must carry one before this is
     * called. Its subject, course and live numbers and its content fill the four arguments of the
     * report_stage_next_tips format string.
     */
    public void bindNextStage(ReportStageBean bean) {
        ReportStageBean.NextStageBean nextStage = bean.getNextStage();
        detailText.setText(StringUtils.getString(R.string.report_stage_next_tips,
                nextStage.getSubjectNumber(),
                nextStage.getCourseNumber(),
                nextStage.getLiveNumber(),
                nextStage.getContent()));
        List<ReportStageBean.NextStageSubjectBean> nextStageSubject = bean.getNextStageSubject();
        // A null or empty list ends the bind here. The grid becomes GONE so it takes no space,
        // while the tips become INVISIBLE so their space is kept.
        if (nextStageSubject == null || nextStageSubject.size() == 0) {
            nextGrid.setVisibility(View.GONE);
            tipsText.setVisibility(View.INVISIBLE);
            return;
        }

        // A new adapter is built on every bind, so it always reflects the current list.
        nextGrid.setAdapter(new NextSubjectAdapter(nextStageSubject));
        tipsText.setVisibility(View.VISIBLE);
    }

    // Cycles through six backgrounds by position
    private int backgroundForIndex(int index) {
        // realPos is the index rounded down to a multiple of six, so the checks below compare
        // index modulo 6. Remainders 1 to 5 pick backgrounds one to five, and remainder 0 falls
        // through to six. For example, index 7 gives realPos 6 and background one, while index 0
        // and index 6 both give background six.
        int realPos = index / 6 * 6;

        if (realPos + 1 == index) {
            return R.drawable.bg_grid_next_one;
        }
        if (realPos + 2 == index) {
            return R.drawable.bg_grid_next_two;
        }
        if (realPos + 3 == index) {
            return R.drawable.bg_grid_next_three;
        }
        if (realPos + 4 == index) {
            return R.drawable.bg_grid_next_four;
        }
        if (realPos + 5 == index) {
            return R.drawable.bg_grid_next_five;
        }
        return R.drawable.bg_grid_next_six;
    }


    /**
     * A fresh item view is inflated for each position and not reused. The list is the non-empty
     * one checked in bindNextStage.
     */
    protected class NextSubjectAdapter extends GridAdapter {

        private final List<ReportStageBean.NextStageSubjectBean> subjects;

        NextSubjectAdapter(List<ReportStageBean.NextStageSubjectBean> subjects) {
            this.subjects = subjects;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stage_subject_next_grid, parent, false);
            LinearLayout llRoot = itemView.findViewById(R.id.ll_root_subject_grid);
            TextView mTvSubjectName = itemView.findViewById(R.id.tv_name_subject_grid);
            TextView mTvSubjectDetail = itemView.findViewById(R.id.tv_detail_subject_grid);
            llRoot.setBackgroundResource(backgroundForIndex(position));
            // The subject name is wrapped in 《》 title marks by plain concatenation, which is why
            // the i18n lint warning is suppressed above.
            mTvSubjectName.setText("《" + subjects.get(position).getSubjectName() + "》");
            mTvSubjectDetail.setText(subjects.get(position).getTarget());
            return itemView;
        }

        @Override
        public int getCount() {
            return subjects.size();
        }
    }
}
