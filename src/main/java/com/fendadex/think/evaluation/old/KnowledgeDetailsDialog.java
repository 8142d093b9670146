/*
 * Shows a list of ability table rows in a dialog fixed at 1596 by 1080. The constructor sets the
 * layout and looks up the RecyclerView and close button. It then gives the list a vertical
 * LinearLayoutManager and an adapter filled with the rows. Closing dismisses the dialog and
 * records the click for analytics.
 */
package com.fendadex.think.evaluation.old;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public final class KnowledgeDetailsDialog extends ToastDialogBuilder<KnowledgeDetailsDialog> implements View.OnClickListener {

    private RecyclerView knowledgeRecycler;

    public KnowledgeDetailsDialog(
            FragmentActivity activity,
            List<ReportDataBean.AbilityTableBean> report) {
        super(activity);
        setContentView(R.layout.dialog_report_knowledge_detail);
        setWidth(1596);
        setHeight(1080);

        // Views are looked up only after setContentView, and setupList needs the knowledgeRecycler
        // that bindViews assigns.
        bindViews();
        setupList(report);

    }

    private void setupList(List<ReportDataBean.AbilityTableBean> report) {

        knowledgeRecycler.setLayoutManager(new LinearLayoutManager(this.getHostActivity()));
        // The adapter also receives the row count; report must be non-null since size() is called
        // on it.
        MyRecyclerViewAdapter<ReportDataBean.AbilityTableBean> adapter = new KnowledgeDetailsDialog$KnowledgeDetailsAdapter(getHostActivity(), report.size());
        adapter.setItems(report);
        knowledgeRecycler.setAdapter(adapter);
    }

    private void bindViews() {

        knowledgeRecycler = (RecyclerView) findViewById(R.id.rl_knowledge_details);

        findViewById(R.id.iv_close_dialog).setOnClickListener(this::onCloseClick);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only records the click; the close button uses onCloseClick instead.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
