/*
 * Binds ScoreDetailItem cells into a grid of spanCount columns for the score details dialog. Each
 * bind first resets the child views to a base state, since holders are reused, then shows the
 * leading divider on the first column and the trailing divider on the last column of each row.
 * Cells without a title become slashed placeholders, showing the question and score labels when
 * the item has a note; titled cells show the text in a colour chosen from its content and
 * highlight flag.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fendadex.common.widget.SlashView;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;

public class ScoreDetailsDialog$ScoreDetailsAdapter extends MyRecyclerViewAdapter<ScoreDetailItem> {

    /**
     * Column count; it must match the GridLayoutManager's span so the row and column maths lines
     * up with the drawn grid.
     */
    private final int spanCount;

    ScoreDetailsDialog$ScoreDetailsAdapter(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public class ViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private TextView titleScore = itemView.findViewById(R.id.tv_title_score_report);
        private TextView scoreText = itemView.findViewById(R.id.tv_get_score_report);
        private TextView questionText = itemView.findViewById(R.id.tv_question_report);
        private SlashView slashView = itemView.findViewById(R.id.slash_score_report);
        private View lineStart = itemView.findViewById(R.id.line_start_report);
        private View lineEnd = itemView.findViewById(R.id.line_end_report);

        public ViewHolder() {
            super(R.layout.item_report_rate_detail_dialog_title_item);
        }

        /**
         * Rows are 1-based: with spanCount 4, positions 0–3 are row 1 and 4–7 are row 2.
         */
        private int getRowNumber(int position) {
            return (position / spanCount) + 1;
        }

        @Override
        public void onBindView(int position) {
            ScoreDetailItem item = getItem(position);
            titleScore.setVisibility(View.VISIBLE);
            lineStart.setVisibility(position % spanCount == 0 ? View.VISIBLE : View.GONE);
            int row = getRowNumber(position);
            // Last-column test: position 7 with spanCount 4 is row 2, and 4*2-1 is 7, so its
            // trailing line shows; position 6 gives the same 7 and stays hidden.
            lineEnd.setVisibility(position == spanCount * row - 1 ? View.VISIBLE : View.GONE);
            // Reset before the early return so a reused holder does not keep labels from a
            // previous item.
            questionText.setVisibility(View.INVISIBLE);
            scoreText.setVisibility(View.INVISIBLE);
            slashView.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(item.getTitle())) {
                titleScore.setVisibility(View.INVISIBLE);
                slashView.setVisibility(View.VISIBLE);
                if (item.hasNote()) {
                    questionText.setVisibility(View.VISIBLE);
                    scoreText.setVisibility(View.VISIBLE);
                }
                return;
            }
            titleScore.setText(item.getTitle());
            // Titles containing 分 override the highlight colour with colorPrimary.
            if (item.getTitle().contains("分")) {
                titleScore.setTextColor(ContextCompat.getColor(titleScore.getContext(), R.color.colorPrimary));
            } else {
                int color = item.isHighlighted() ? R.color.colorStateDarkLightGround : R.color.colorTextDarkLight;
                titleScore.setTextColor(ContextCompat.getColor(titleScore.getContext(), color));
            }
        }

    }

}
