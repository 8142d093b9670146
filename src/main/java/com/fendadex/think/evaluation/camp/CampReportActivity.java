/*
 * Opens the camp evaluation report for one evaluation id. newIntent packs the id into the Intent,
 * and initView builds the three view holders on the report's root layout. initData fetches the
 * graduation evaluation detail for the logged-in user and that id on the IO scheduler, then binds
 * the title and each holder on the main thread. The holders are only used once the response
 * arrives, so initView must have run first.
 */
package com.fendadex.think.evaluation.camp;

import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.Utils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.fendadex.think.evaluation.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

/**
 * The camp (graduation) evaluation's report: the head (score, level, rate, right and wrong counts,
 * time, learning tip), the growth path (points got and still to get) and the answer grid with the
 * radar of the target points, from the live graduation evaluation's detail.
 */
public class CampReportActivity extends CommonActivity {
    private CampHeadHolder headHolder;
    private CampPathHolder pathHolder;
    private CampReportView reportView;

    public static Intent newIntent(int evaId) {
        Intent intent = new Intent(Utils.getApp(), CampReportActivity.class);
        // The extra key must match the one read in initData; a missing extra reads back as -1.
        intent.putExtra("CampReportActivity.evaId", evaId);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camp_report;
    }

    @Override
    protected void initView() {
        // All three holders take the same root layout; they are kept in fields because onNext
        // binds them later.
        headHolder = new CampHeadHolder(findViewById(R.id.cl_root_report));
        pathHolder = new CampPathHolder(findViewById(R.id.cl_root_report));
        reportView = new CampReportView(findViewById(R.id.cl_root_report));
        findViewById(R.id.iv_back_camp).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        int evaId = getIntent().getIntExtra("CampReportActivity.evaId", -1);
        // The subscription is disposed when the activity reaches ON_DESTROY, so onNext never binds
        // views of a destroyed screen.
        ApiService.getInstance().getBaseApi().getLiveGraduateEvaluationDetail(RouterServices.getLoginService().getUid(), evaId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new HttpObserver<HttpResponse<ReportCampDataBean>>() {
                    @Override
                    public void onNext(HttpResponse<ReportCampDataBean> response) {
                        ReportCampDataBean data = response.getData();
                        // An empty reply leaves the title and holders as the layout left them.
                        if (data == null) return;
                        ((TextView) findViewById(R.id.tv_title_camp)).setText(data.getTitle());
                        headHolder.bindData(data);
                        pathHolder.bindData(data);
                        reportView.bindData(data, evaId);
                    }
                });
    }
}
