/*
 * Shows a popup of fixed size holding a vertical list of selectable items, and reports a tap as
 * the item's select string plus its position. The constructor only stores the size, the items and
 * the listener. The views are built in the base popup's hooks: createContentView must run before
 * initContentViews, because the latter uses the RecyclerView found by the former. onPopupCreated
 * then applies the stored width and height to the PopupWindow.
 */
package com.fendadex.think.mainpage.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.common.popup.BasePopup;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;

import java.util.List;

public class ListSelectPopup extends BasePopup {


    private ListSelectAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private final OnSelectListener mListener;
    private final int mWidth;
    private final int mHeight;
    /**
     * List handed to the adapter in initContentViews; tap positions index into the adapter's items
     * set from it.
     */
    private final List<MyRecyclerViewAdapter.Selectable> mItems;

    public ListSelectPopup(Context context, int width, int height, List<MyRecyclerViewAdapter.Selectable> items, OnSelectListener listener) {
        super(context);
        this.mWidth = width;
        this.mHeight = height;
        this.mListener = listener;
        this.mItems = items;
    }

    @Override
    protected View createContentView() {
        // Inflated with a null parent, so the root layout params from the XML are not applied; the
        // popup size comes from onPopupCreated instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list_select, null);
        mRecyclerView = view.findViewById(R.id.rv_list);
        return view;
    }

    @Override
    protected void initContentViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ListSelectAdapter(getContext());
        mAdapter.setOnItemClickListener((rv, v, position) -> onItemClick(rv, v, position));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItems(mItems);
    }

    @Override
    protected void onPopupCreated(PopupWindow popupWindow) {
        popupWindow.setWidth(mWidth);
        popupWindow.setHeight(mHeight);
        setBackgroundAlpha(0);
    }

    /**
     * Does nothing when no listener was given, so a null listener is allowed.
     */
    private void onItemClick(RecyclerView rv, View v, int position) {
        if (mListener != null) {
            mListener.onSelected(mAdapter.getItem(position).getSelectString(), position);
        }
    }

    /**
     * Tap callback: item is the tapped Selectable's getSelectString() and index is its position in
     * the list.
     */
    public interface OnSelectListener {
        void onSelected(String item, int index);
    }

}
