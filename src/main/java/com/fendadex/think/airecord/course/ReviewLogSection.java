/*
 * Shows the learning tip and a grid of study-log entries, one cell per chapter. bind sets the tip
 * and replaces the grid adapter on every call. StudyLogAdapter then fills each cell from its log
 * entry, choosing colour, index and status images from the lock and study status.
 */
package com.fendadex.think.airecord.course;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;

import java.util.List;

public class ReviewLogSection {
    private final GridLayout gridReview;
    private final TextView tvLeakReport;

    ReviewLogSection(View rootView) {
        gridReview = rootView.findViewById(R.id.gl_review_course);
        tvLeakReport = rootView.findViewById(R.id.tv_detail_leak_report);

    }


    /**
     * A null study log gives an adapter with zero cells.
     */
    public void bind(ReportCampDataBean reportData) {
        tvLeakReport.setText(reportData.getLearningTip());
        List<ReportCampDataBean.StudyLogBean> studyLog = reportData.getStudyLog();
        StudyLogAdapter adapter = new StudyLogAdapter(studyLog);
        gridReview.setAdapter(adapter);
    }


    private class StudyLogAdapter extends GridAdapter {
        private List<ReportCampDataBean.StudyLogBean> logs;

        StudyLogAdapter(List<ReportCampDataBean.StudyLogBean> logs) {
            this.logs = logs;
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            // A new cell is inflated on each call; no view is reused.
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_congratulate_medal, parent, false);
            TextView tvTitle = convertView.findViewById(R.id.tv_title_medal_list);
            TextView tvIndex = convertView.findViewById(R.id.tv_index_medal_list);
            ImageView ivSub = convertView.findViewById(R.id.iv_course_medal_list);
            ImageView ivMain = convertView.findViewById(R.id.iv_main_medal_list);
            TextView tvTime = convertView.findViewById(R.id.tv_time_medal);
            return fillItem(position, convertView, tvTitle, tvIndex, ivSub, ivMain, tvTime, logs.get(position));
        }


        /**
         * Returns the filled parent view; a null chapter name or start time shows as empty text.
         */
        private View fillItem(int position, View parent, TextView tvTitle, TextView tvIndex, ImageView ivSub, ImageView ivMain, TextView tvTime, ReportCampDataBean.StudyLogBean logBean) {
            String name = StringUtils.null2Length0(logBean.getChapterName());
            tvTitle.setText(name);
            tvTime.setText(StringUtils.null2Length0(logBean.getStartTime()));
            // A locked chapter gets the hint colour and the not-open image; its index is not set
            // here, so it keeps the layout's default visibility.
            if (logBean.getLockStatus() == 1) {
                //课程未开始
                tvTitle.setTextColor(ContextCompat.getColor(tvTitle.getContext(), R.color.colorTextHint));
                ivMain.setImageResource(R.drawable.ic_course_end_no_open);
            } else {
                // The index is the one-based position padded to two digits: position 3 shows "04",
                // 12 shows "13", and the first cell shows "01".
                String indexStr = String.valueOf(position + 1);
                if (indexStr.length() < 2) {
                    indexStr = "0" + indexStr;
                }
                tvIndex.setText(indexStr);
                tvIndex.setVisibility(View.VISIBLE);
                int studyStatus = logBean.getStudyStatus();
                // Status 0 and 1 share the unfinished image; 2 shows the done image and reveals
                // the sub icon; any other value leaves the layout's default images.
                switch (studyStatus) {
                    case 0:
                    case 1:
                        ivMain.setImageResource(R.drawable.ic_course_end_no_finish);
                        break;
                    case 2:
                        ivMain.setImageResource(R.drawable.ic_course_end_done);
                        ivSub.setVisibility(View.VISIBLE);
                        break;
                }
            }
            return parent;
        }


        @Override
        public int getCount() {
            return logs != null ? logs.size() : 0;
        }
    }
}
