/*
 * Lists phone area codes with one header row in front of the items. When the list has items, the
 * row count grows by one and position 0 gets view type 1, the header; every other row is type 0
 * and binds item position - 1. An empty or null list gets no header.
 */
package com.fendadex.think.mainpage.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.PhoneAreaBean;

public final class PhoneAreaAdapter extends MyRecyclerViewAdapter<PhoneAreaBean> {

    public PhoneAreaAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // If the base count is 3, the adapter reports 4 rows: the header at 0 and items 0 to 2 at
        // rows 1 to 3.
        if (getItems() == null || getItems().size() == 0) {
            return super.getItemCount();
        }
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount: the header type exists only when the extra row was added.
        if (getItems() == null || getItems().size() == 0) {
            return 0;
        }
        return position == 0 ? 1 : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ItemViewHolder();
        }
        return new HeaderViewHolder();
    }

    /**
     * Uses a static layout, so there is nothing to bind.
     */
    class HeaderViewHolder extends ViewHolder {

        private HeaderViewHolder() {
            super(R.layout.item_phone_area_header);
        }


        @Override
        public void onBindView(int position) {

        }
    }

    class ItemViewHolder extends ViewHolder {

        TextView letterView;
        TextView countryView;
        TextView areaCodeView;
        FrameLayout addressLayout;

        private ItemViewHolder() {
            super(R.layout.item_phone);
        }

        @Override
        public void onBindView(int position) {
            // The views are looked up again on every bind.
            letterView = (TextView) findViewById(R.id.tv_phone_letter);
            countryView = (TextView) findViewById(R.id.tv_phone_country);
            areaCodeView = (TextView) findViewById(R.id.tv_phone_areaCode);
            addressLayout = (FrameLayout) findViewById(R.id.fl_phone_address);
            // Subtracting 1 skips the header row, so row 1 shows item 0.
            PhoneAreaBean areaBean = getItem(position - 1);
            countryView.setText(areaBean.getCountry());
            areaCodeView.setText("+" + areaBean.getAreaCode());
            letterView.setText(areaBean.getFirstLetter());
            // The letter label shows only on items flagged as first, and the selected flag
            // highlights the whole row.
            letterView.setVisibility(areaBean.isFirst() ? View.VISIBLE : View.GONE);
            addressLayout.setSelected(areaBean.isSelected());
            countryView.setSelected(areaBean.isSelected());
            areaCodeView.setSelected(areaBean.isSelected());
        }

    }

}
