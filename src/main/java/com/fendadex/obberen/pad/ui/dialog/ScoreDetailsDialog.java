/*
 * Shows the score distribution details in a fixed 1596 by 1080 popup holding a grid list. The
 * constructor sets the content view and size, finds the list and the close button, and then fills
 * the list: a GridLayoutManager with spanCount columns, a 1dp divider in colorLine, and the
 * adapter given the caller's items. The same spanCount goes to the adapter so its divider logic
 * matches the grid.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.widget.recyclerview.GridDividerItemDecoration;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 报告总成绩分布明细
 */
public final class ScoreDetailsDialog extends ToastDialogBuilder<ScoreDetailsDialog> implements View.OnClickListener {


    private RecyclerView recyclerView;


    public ScoreDetailsDialog(FragmentActivity activity, List<ScoreDetailItem> items, int spanCount) {
        super(activity);
        setContentView(R.layout.dialog_report_score_details);
        setWidth(1596);
        setHeight(1080);
        // initViews must run before initList, because initList uses the recyclerView field that
        // initViews assigns.
        initViews();
        initList(items, spanCount);
    }

    private void initList(List<ScoreDetailItem> items, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),spanCount));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(AutoSizeUtils
                .dp2px(getActivity(), 1), ColorUtils.getColor(R.color.colorLine)));
        MyRecyclerViewAdapter<ScoreDetailItem> adapter=  new ScoreDetailsDialog$ScoreDetailsAdapter(getContext(), spanCount);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

    }

    private void initViews() {
        recyclerView = findViewById(R.id.rl_answer_details);
        // The close icon dismisses the dialog, then reports the click to Sensors Analytics.
        findViewById(R.id.iv_close_dialog).setOnClickListener(this::onCloseClick);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View view){
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
