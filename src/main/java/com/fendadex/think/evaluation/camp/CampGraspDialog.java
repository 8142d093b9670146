/*
 * Shows a dialog listing topic strings in a five-column grid of centred labels, separated by
 * one-dp lines, at a fixed 1596 by 1080 size. The constructor sets the layout, then looks up the
 * views, then binds the list. That order matters: findViewById needs the content view, and
 * bindTopics uses the recycler field that initViews assigns. The close icon dismisses the dialog
 * and reports the click to Sensors Analytics.
 */
package com.fendadex.think.evaluation.camp;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.widget.recyclerview.GridDividerItemDecoration;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 知识点掌握详情弹窗
 */

public final class CampGraspDialog extends ToastDialogBuilder<CampGraspDialog> implements View.OnClickListener {

    private RecyclerView recyclerView;

    public CampGraspDialog(FragmentActivity hostActivity, List<String> topicItems) {
        super(hostActivity);
        setContentView(R.layout.dialog_report_camp_grasp);
        setWidth(1596);
        setHeight(1080);
        initViews();
        bindTopics(topicItems);
    }

    private void bindTopics(List<String> topicItems) {
        // Five columns, so the list is read row by row in groups of five; CampReportView fills it
        // with five header labels followed by five values per record.
        recyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(),5));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(SizeUtils.dp2px(1.0F), com.blankj.utilcode.util.ColorUtils.getColor(R.color.colorLine)));
        MyRecyclerViewAdapter<String> graspAdapter=new CampGraspAdapter(getHostActivity());
        graspAdapter.setItems(topicItems);
        recyclerView.setAdapter(graspAdapter);
    }

    private void initViews() {
        recyclerView=findViewById(R.id.rl_topic_details);
        // The close icon gets its own handler rather than this class's onClick, so tapping it
        // dismisses the dialog.
        findViewById(R.id.iv_close_dialog).setOnClickListener(this::onCloseClick);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * One centred topic label a grid cell.
     */
    static final class CampGraspAdapter extends MyRecyclerViewAdapter<String> {

        CampGraspAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView label = new TextView(parent.getContext());
            label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(60)));
            label.setGravity(Gravity.CENTER);
            // The anonymous holder keeps the label created just above, so each bind only swaps its
            // text for the item at that position.
            return new ViewHolder(label) {
                @Override
                public void onBindView(int position) {
                    label.setText(getItem(position));
                }
            };
        }
    }

}
