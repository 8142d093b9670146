/*
 * Shows a dialog listing grades 1 through 9, each labelled by UserInfoManager.getGradeName and
 * with the grade set through selectGrade marked as selected. Tapping an item passes the dialog and
 * that item's bean to the listener. The recycler view is bound in setCustomView2, and the list is
 * filled in buildAndShow after super.buildAndShow, so selectGrade has to be called before
 * buildAndShow for the mark to appear. createSelectClassBean builds a single bean that is always
 * marked selected.
 */
package com.fendadex.think.mainpage.account;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.pad.adapter.SelectClassAdapter;
import com.fendadex.obberen.pad.bean.SelectClassBean;

import java.util.ArrayList;

/**
 * <pre>
 * desc   : 选择年级
 * </pre>
 */
public class SelectClassHelper {

    public interface OnSelectClassListener {
        void onSelect(BaseDialog dialog, SelectClassBean selectClassBean);
    }

    public static class SelectClassDialog extends ToastDialogBuilder<SelectClassDialog> {

        /**
         * Defaults to 0, which matches none of the grades 1 to 9, so no item is marked unless
         * selectGrade is called first.
         */
        private int selectedGrade;

        RecyclerView recyclerView;

        private SelectClassHelper.OnSelectClassListener listener;

        public SelectClassDialog(FragmentActivity activity, OnSelectClassListener listener) {
            super(activity);
            setContentView(R.layout.dialog_select_class);
            this.listener = listener;
        }

        private void addClassItem(ArrayList<SelectClassBean> items, int index) {
            // The flag is true only for the index equal to selectedGrade. With selectGrade(3),
            // only the third item is marked.
            items.add(new SelectClassBean(UserInfoManager.getGradeName(index), index, index == selectedGrade));
        }

        public SelectClassDialog selectGrade(int grade) {
            this.selectedGrade = grade;
            return this;
        }

        private void setupList() {
            SelectClassAdapter selectClassAdapter = new SelectClassAdapter(getContext());
            ArrayList<SelectClassBean> items = new ArrayList<>();
            addClassItem(items, 1);
            addClassItem(items, 2);
            addClassItem(items, 3);
            addClassItem(items, 4);
            addClassItem(items, 5);
            addClassItem(items, 6);
            addClassItem(items, 7);
            addClassItem(items, 8);
            addClassItem(items, 9);

            // The tapped position is resolved through the adapter's getItem, so the listener
            // receives the bean shown in that row.
            selectClassAdapter.setOnItemClickListener((recyclerView, view, position) -> {
                onItemClicked(selectClassAdapter, recyclerView, view, position);
            });
            recyclerView.setAdapter(selectClassAdapter);
            selectClassAdapter.setItems(items);
        }

        private void onItemClicked(SelectClassAdapter selectClassAdapter, RecyclerView recyclerView, View view, int position) {
            // With no listener, taps do nothing and the dialog stays open.
            if (listener != null) {
                listener.onSelect(getDialog(), selectClassAdapter.getItem(position));
            }
        }

        @Override
        public BaseDialog buildAndShow() {
            BaseDialog baseDialog = super.buildAndShow();
            // The list is filled after the base dialog is built, and it uses the recyclerView
            // field bound in setCustomView2.
            setupList();
            return baseDialog;
        }

        @Override
        public SelectClassHelper.SelectClassDialog setCustomView2(@NonNull View customView) {
            SelectClassHelper.SelectClassDialog selectClassDialog = super.setCustomView2(customView);
            recyclerView = findViewById(R.id.rv_list);
            return selectClassDialog;
        }
    }

    public static SelectClassBean createSelectClassBean(int level) {
        // The bean is marked selected whatever the level.
        return new SelectClassBean(UserInfoManager.getGradeName(level), level, true);
    }
}
