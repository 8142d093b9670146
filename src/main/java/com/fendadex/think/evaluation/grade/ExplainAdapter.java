/*
 * Feeds a RecyclerView with one explanation row per level, each showing the level name, its
 * description, an icon chosen by position, and a divider under every row except the last. setItems
 * swaps in the whole list and refreshes everything. onCreateViewHolder inflates a row, and
 * onBindViewHolder hands the item and its position to the holder.
 */
package com.fendadex.think.evaluation.grade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportDataBean;

import java.util.ArrayList;
import java.util.List;

public class ExplainAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts as an empty list so getItemCount returns 0 before setItems is called.
     */
    private List<ReportDataBean.LevelDetailBean> items = new ArrayList<>();

    public ExplainAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy and redraws all rows; later changes to that
     * list show only after another notify.
     */
    public void setItems(List<ReportDataBean.LevelDetailBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ExplainViewHolder.
        ExplainViewHolder explainViewHolder = (ExplainViewHolder) holder;
        explainViewHolder.bind(items.get(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_checkpoint_explain, parent, false);
        return new ExplainViewHolder(inflate);
    }

    private class ExplainViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title, desc;
        private View divider;

        public ExplainViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_checkpoint_explain_item);
            title = itemView.findViewById(R.id.tv_checkpoint_explain_item);
            desc = itemView.findViewById(R.id.tv_checkpoint_explain_item_des);
            divider = itemView.findViewById(R.id.divider_explain);
        }

        public void bind(ReportDataBean.LevelDetailBean levelDetailBean, int position) {
            title.setText(levelDetailBean.levelName);
            desc.setText(levelDetailBean.desc);
            // getItemCount here is the adapter's, since the holder is an inner class; with 4 items
            // only position 3 hides its divider.
            if (position == getItemCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // Same three-step icon cycle as the checkpoint rows: 0 base, 1 apply, 2 comp, then
            // repeating.
            int mod = position % 3;
            switch (mod) {
                case 1:
                    icon.setImageResource(R.drawable.icon_checkpoint_explain_apply);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.icon_checkpoint_explain_comp);
                    break;
                default:
                    icon.setImageResource(R.drawable.icon_checkpoint_explain_base);
            }
        }
    }
}
