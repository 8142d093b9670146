/*
 * Shows a plain list of MyRecyclerViewAdapter.Selectable items, one row of getSelectString text
 * each, all using the item_list_select layout.
 */
package com.fendadex.think.mainpage.feedback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;

public class ListSelectAdapter extends MyRecyclerViewAdapter<MyRecyclerViewAdapter.Selectable> {
    public ListSelectAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListSelectViewHolder();
    }

    public class ListSelectViewHolder extends ViewHolder {

        public ListSelectViewHolder() {
            super(R.layout.item_list_select);
        }

        @Override
        public void onBindView(int position) {
            Selectable item = getItem(position);
            // The text view is looked up again on every bind instead of being kept in the holder.
            TextView tvText = getItemView().findViewById(R.id.tv_text);
            tvText.setText(item.getSelectString());
        }
    }
}
