/*
 * Fills the chapter medal grid of the star summary dialog. Each cell shows a two-digit index, the
 * chapter name and medal images chosen from the chapter's lock and study status. The item list is
 * set once in the constructor. Holders are recycled, so each bind resets the views that an earlier
 * bind may have changed.
 */
package com.fendadex.think.airecord.boutique;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.CourseReportBean;

import java.util.List;

public class CongratulateStarDialog$SummaryAdapter extends MyRecyclerViewAdapter<CourseReportBean.ChapterListBean> {

    CongratulateStarDialog$SummaryAdapter(Context context, List<CourseReportBean.ChapterListBean> dataList) {
        super(context);
        setItems(dataList);
    }

    @SuppressWarnings("NullableProblems")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }
    
    public class ViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private final ImageView mainMedalView;
        private final ImageView courseMedalView;
        private final TextView titleView;
        private final TextView indexView;
        /**
         * Captures the layout's own title colours once, so unlocked rows can restore them after a
         * recycled locked row switched the title to the hint colour.
         */
        private final ColorStateList titleColors;

        public ViewHolder() {
            super(R.layout.item_congratulate_medal);
            mainMedalView = itemView.findViewById(R.id.iv_main_medal_list);
            courseMedalView = itemView.findViewById(R.id.iv_course_medal_list);
            titleView = itemView.findViewById(R.id.tv_title_medal_list);
            indexView = itemView.findViewById(R.id.tv_index_medal_list);
            titleColors = titleView.getTextColors();
        }

        @Override
        public void onBindView(int position) {
            if (getItems() == null) {
                return;
            }
            CourseReportBean.ChapterListBean bean = getItems().get(position);
            // 设置标题
            titleView.setText(bean.getChapterName());
            // 设置序列号
            String tempNumber = String.valueOf(position + 1);
            // Pads only single digits: position 0 gives "01", position 11 gives "12", and position
            // 99 gives "100".
            tempNumber = tempNumber.length() < 2 ? "0" + tempNumber : tempNumber;
            indexView.setText(tempNumber);

            // Hidden up front so that a recycled holder never shows a course medal left over from
            // a completed chapter.
            courseMedalView.setVisibility(View.GONE);
            // A lock status of 1 shows the not-open image and returns early, so the study status
            // is never read for locked chapters.
            if (bean.getLockStatus() == 1) {
                // 已锁定
                titleView.setTextColor(ContextCompat.getColor(mainMedalView.getContext(), R.color.colorTextHint));
                mainMedalView.setImageResource(R.drawable.ic_course_end_no_open);
                return;
            } else {
                titleView.setTextColor(titleColors);
                indexView.setVisibility(View.VISIBLE);
            }

            // Statuses 0 and 1 share the not-finished image. Status 2 also reveals the course
            // medal. Any other value leaves the main image as set by this holder's previous bind.
            switch (bean.getStudyStatus()) {
                case 0:
                case 1:
                    // 进行中和未开始的时候显示是否已完成
                    mainMedalView.setImageResource(R.drawable.ic_course_end_no_finish);
                    break;
                case 2:
                    // 状态为已完成 显示普通奖牌和特殊奖牌
                    mainMedalView.setImageResource(R.drawable.ic_course_end_done);
                    courseMedalView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
