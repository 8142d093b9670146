/*
 * Feeds the knowledge-detail list in a report dialog: a header row, one row per ability entry, and
 * a trailing spacer row. Positions are shifted by one to skip the header, and rows whose index
 * reaches the constructor's count are left unbound. Each data row shows the topic number, the
 * point name, and a status text and colour chosen from the entry's status.
 */
package com.fendadex.think.evaluation.old;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.ReportDataBean;

public class KnowledgeDetailsDialog$KnowledgeDetailsAdapter extends MyRecyclerViewAdapter<ReportDataBean.AbilityTableBean> {
    /**
     * Cap on data rows to fill; a position whose data index is at or above it keeps whatever its
     * holder showed before.
     */
    private final int count;

    KnowledgeDetailsDialog$KnowledgeDetailsAdapter(Context context, int count) {
        super(context);
        this.count = count;
    }

    @Override
    public int getItemCount() {
        // Two extra rows wrap the data: with 3 entries the count is 5, position 0 is the header, 1
        // to 3 are data and 4 is the spacer; with none, position 0 is the header and 1 the spacer.
        return super.getItemCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 builds the header, 1 a data row, and anything else, which here can only be 2, the
        // spacer.
        if (viewType == 0) {
            return new HeadHolder();
        } else if (viewType == 1) {
            return new KnowledgeDataHolder();
        }
        return new SpaceEndHolder();
    }

    class SpaceEndHolder extends SimpleHolder {
        SpaceEndHolder() {
            super(R.layout.item_report_space_end);
        }
    }

    class KnowledgeDataHolder extends ViewHolder {
        private TextView tvTopic, tvName, tvStatus;

        {
            // These lookups sit in an instance initializer, which Java runs right after the
            // superclass constructor call and before the rest of this constructor body.
            tvTopic = itemView.findViewById(R.id.tv_topic_data);
            tvName = itemView.findViewById(R.id.tv_name_data);
            tvStatus = itemView.findViewById(R.id.tv_analysis_data);
        }

        KnowledgeDataHolder() {
            super(R.layout.item_report_knowledge_dialog_data);
        }

        private int colorForStatus(int status) {
            // Status 1 uses the green assist colour, 2 the error colour, and every other value,
            // including 3, the dark light colour.
            switch (status) {
                case 1:
                    return ContextCompat.getColor(tvTopic.getContext(), R.color.colorAssistHintGreenBackground);
                case 2:
                    return ContextCompat.getColor(tvTopic.getContext(), R.color.colorTextError);
            }
            return ContextCompat.getColor(tvTopic.getContext(), R.color.colorTextDarkLight);
        }

        private int textForStatus(int status) {
            // Status 2 reads not mastered and 3 unfamiliar; 1 and any unknown value fall back to
            // mastered.
            switch (status) {
                case 2:
                    return R.string.report_not_mastered;
                case 3:
                    return R.string.report_unfamiliar;
                case 1:
                default:
                    return R.string.report_mastered;
            }
        }

        private String topicTitle(int index) {
            Resources res = itemView.getContext().getResources();
            // An index of 0 or below fills the template with an empty string instead of a number.
            return res.getString(R.string.report_topic_index, index > 0 ? String.valueOf(index) : "");
        }

        @Override
        public void onBindView(int position) {
            // Position 1 maps to item 0 because position 0 is the header.
            int index = position - 1;
            if (index >= count) {
                return;
            }
            ReportDataBean.AbilityTableBean data = getItem(index);
            tvTopic.setText(topicTitle(data.getIndex()));
            tvName.setText(data.getTargetPointName());
            tvStatus.setText(textForStatus(data.getStatus()));
            tvStatus.setTextColor(colorForStatus(data.getStatus()));
        }
    }

    class HeadHolder extends SimpleHolder {
        HeadHolder() {
            super(R.layout.item_report_knowledge_dialog_head);
        }
    }
}
