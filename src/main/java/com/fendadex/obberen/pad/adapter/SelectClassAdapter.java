/*
 * Grade list adapter whose rows are plain TextViews built in code rather than inflated, each
 * filled from the item at its position.
 */
package com.fendadex.obberen.pad.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.SelectClassBean;

/**
 * The grades to pick from in the account form, one row each; the selected one is shown selected.
 */
public class SelectClassAdapter extends MyRecyclerViewAdapter<SelectClassBean> {

    public SelectClassAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels and truncated: density 1.5 gives 18 px and 2.0 gives 24 px,
        // applied on all four sides.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // The holder wraps this exact view, so onBindView can cast getItemView() back to TextView.
        return new ClassHolder(view);
    }

    private class ClassHolder extends ViewHolder {

        ClassHolder(TextView itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(int position) {
            SelectClassBean item = getItem(position);
            TextView view = (TextView) getItemView();
            view.setText(item.getTitle());
            // The selected state is set again on every bind, so a recycled row never keeps a
            // previous item's selection.
            view.setSelected(item.isSelected());
        }
    }
}
